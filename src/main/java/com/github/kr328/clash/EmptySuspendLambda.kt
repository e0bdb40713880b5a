/*
 * Supplies a suspend lambda over CoroutineScope whose body does nothing beyond rethrowing a failed
 * resume result. invoke wraps the caller's continuation in a fresh instance and runs the body at
 * once, while create gives coroutine builders a new instance bound to their completion.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.github.kr328.clash

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

import kotlinx.coroutines.CoroutineScope

internal class EmptySuspendLambda(completion: Continuation<Any?>?) : SuspendLambda(2, completion),
    Function2<CoroutineScope, Continuation<Unit>, Any?> {

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        @Suppress("UNCHECKED_CAST")
        return EmptySuspendLambda(continuation as Continuation<Any?>).invokeSuspend(Result.success(Unit))
    }

    // The coroutine body is empty: it only rethrows a failed result.
    override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        @Suppress("UNCHECKED_CAST")
        return EmptySuspendLambda(completion as Continuation<Any?>) as Continuation<Unit>
    }
}

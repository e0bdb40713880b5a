package com.github.kr328.clash.service.remote

import android.os.Parcel

// Answers a binder call: runs it, then writes "no exception" and the result, or the exception that the caller's
// readException() rethrows. Parcel carries only a few exception types, so others travel as IllegalStateException
// with their message.
internal inline fun <T> Parcel.answer(call: () -> T, write: Parcel.(T) -> Unit) {
    val result = try {
        call()
    } catch (e: Exception) {
        writeException(
            when (e) {
                is IllegalArgumentException, is IllegalStateException, is SecurityException,
                is NullPointerException, is UnsupportedOperationException -> e
                else -> IllegalStateException(e.message ?: e.toString(), e)
            },
        )
        return
    }
    writeNoException()
    write(result)
}

// The string list that IClashManagerProxy reads (written by writeStringList).
internal fun Parcel.createStringList(): List<String>? = createStringArrayList()

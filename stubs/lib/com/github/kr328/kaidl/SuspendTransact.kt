// Stand-in for the kaidl runtime's suspendTransact (a library that no registry serves): it performs the binder
// call on an IO thread, so the calling coroutine suspends instead of blocking its thread, and returns once the
// reply is filled.
package com.github.kr328.kaidl

import android.os.IBinder
import android.os.Parcel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun IBinder.suspendTransact(code: Int, data: Parcel, reply: Parcel) {
    withContext(Dispatchers.IO) {
        transact(code, data, reply, 0)
    }
}

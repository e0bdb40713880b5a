/*
 * Forwards each status update to a remote observer binder as one blocking transaction.
 */
package com.github.kr328.clash.service.remote

import android.os.IBinder
import android.os.Parcel
import com.github.kr328.clash.core.model.FetchStatus

/** Sends a fetch's progress to the client's observer (IFetchObserverDelegate); code 1 is updateStatus. */
class IFetchObserverProxy(
    val remote: IBinder,
) : IFetchObserver {
    override fun updateStatus(status: FetchStatus) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.writeInterfaceToken(IFetchObserverDelegate.DESCRIPTOR)
            status.writeToParcel(data, 0)
            remote.transact(1, data, reply, 0)
            // Rethrows any exception the observer raised, so it reaches whoever called
            // updateStatus.
            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }
}

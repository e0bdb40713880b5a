/*
 * Client side of the ILogObserver binder interface. newItem writes the token and then the
 * LogMessage, sends them under code 1, and waits for the reply so that a remote exception is
 * rethrown here.
 */
package com.github.kr328.clash.service.remote

import android.os.IBinder
import android.os.Parcel
import com.github.kr328.clash.core.model.LogMessage

class ILogObserverProxy(
    val remote: IBinder,
) : ILogObserver {
    override fun newItem(message: LogMessage) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.apply {
                writeInterfaceToken("com.github.kr328.clash.service.remote.ILogObserver")
                // The message serializes itself into the data Parcel right after the token.
                with(message) { writeToParcel(data, 0) }
            }

            remote.transact(1, data, reply, 0)

            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }
}

/*
 * Client entry point of the IRemoteService binder interface. Each of its two calls sends only the
 * token and reads a binder from the reply, then returns that binder as IProfileManager or
 * IClashManager, so further calls go through the matching interface.
 */
package com.github.kr328.clash.service.remote

import android.os.IBinder
import android.os.Parcel

class IRemoteServiceProxy(
    val remote: IBinder,
) : IRemoteService {
    override fun profile(): IProfileManager {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.writeInterfaceToken("com.github.kr328.clash.service.remote.IRemoteService")

            remote.transact(2, data, reply, 0)

            reply.readException()

            // If the returned binder object already implements IProfileManager, it is used as it
            // is. Otherwise it is wrapped in IProfileManagerProxy, which sends transactions to it.
            return reply.readStrongBinder().let {
                it as? IProfileManager ?: IProfileManagerProxy(it)
            }
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun clash(): IClashManager {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.writeInterfaceToken("com.github.kr328.clash.service.remote.IRemoteService")

            remote.transact(1, data, reply, 0)

            reply.readException()

            return reply.readStrongBinder().let {
                (it as? IClashManager) ?: IClashManagerProxy(it)
            }
        } finally {
            data.recycle()
            reply.recycle()
        }
    }
}

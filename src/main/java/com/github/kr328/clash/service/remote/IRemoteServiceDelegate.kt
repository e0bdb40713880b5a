package com.github.kr328.clash.service.remote

import android.os.Binder
import android.os.Parcel

/** The service's side of IRemoteServiceProxy: code 1 hands out the clash manager, code 2 the profile manager. */
class IRemoteServiceDelegate(
    service: IRemoteService,
) : Binder() {
    private val clash by lazy { IClashManagerDelegate(service.clash()) }
    private val profile by lazy { IProfileManagerDelegate(service.profile()) }

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code != 1 && code != 2) return super.onTransact(code, data, reply, flags)
        data.enforceInterface("com.github.kr328.clash.service.remote.IRemoteService")
        reply!!.answer({ if (code == 1) clash else profile }) { writeStrongBinder(it) }
        return true
    }
}

package com.github.kr328.clash.service.remote

import android.os.Binder
import android.os.Parcel
import com.github.kr328.clash.core.model.LogMessage

/** The binder that receives the engine's log lines (code 1, sent by ILogObserverProxy) for [observer]. */
class ILogObserverDelegate(
    private val observer: ILogObserver,
) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code != 1) return super.onTransact(code, data, reply, flags)
        data.enforceInterface("com.github.kr328.clash.service.remote.ILogObserver")
        val message = LogMessage.CREATOR.createFromParcel(data)
        reply!!.answer({ observer.newItem(message) }) {}
        return true
    }
}

/*
 * Receives fetch-progress transactions on the client side and passes each decoded FetchStatus to
 * the wrapped observer.
 */
package com.github.kr328.clash.service.remote

import android.os.Binder
import android.os.Parcel
import com.github.kr328.clash.core.model.FetchStatus

/** The binder that receives a fetch's progress (code 1) for [observer] on the client's side. */
class IFetchObserverDelegate(
    private val observer: IFetchObserver,
) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code != 1) return super.onTransact(code, data, reply, flags)
        data.enforceInterface(DESCRIPTOR)
        val status = FetchStatus.CREATOR.createFromParcel(data)
        // An exception from the observer goes back in the reply, so the sending proxy's
        // readException rethrows it in the service.
        reply!!.answer({ observer.updateStatus(status) }) {}
        return true
    }

    companion object {
        const val DESCRIPTOR = "com.github.kr328.clash.service.remote.IFetchObserver"
    }
}

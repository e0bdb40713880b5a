/*
 * Decodes binder transactions for the clash manager and replies with a result or an exception
 * through answer. Each code maps to one IClashManager method; any code outside 1 to 13 falls back
 * to Binder's default handling.
 */
package com.github.kr328.clash.service.remote

import android.os.Binder
import android.os.Parcel
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.Provider
import com.github.kr328.clash.core.model.ProxySort
import kotlinx.coroutines.runBlocking

/**
 * The service's side of IClashManagerProxy: reads each code's arguments in the order the proxy writes them and
 * answers from [impl]; results go inline right after "no exception", as the proxy reads them.
 */
class IClashManagerDelegate(
    private val impl: IClashManager,
) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code !in 1..13) return super.onTransact(code, data, reply, flags)
        data.enforceInterface("com.github.kr328.clash.service.remote.IClashManager")
        // Every handled code expects a reply parcel, so a one-way call fails here on the non-null
        // assertion.
        val out = reply!!
        when (code) {
            1 -> out.answer({ impl.queryTunnelState() }) { it.writeToParcel(this, 0) }
            2 -> out.answer({ impl.queryTrafficTotal() }) { writeLong(it) }
            3 -> out.answer({ impl.queryProxyGroupNames(data.readInt() != 0) }) { writeStringList(it) }
            // Enums arrive as ordinals; an out-of-range one throws inside answer and is sent back
            // to the caller as an exception.
            4 -> out.answer({ impl.queryProxyGroup(data.readString()!!, ProxySort.values()[data.readInt()]) }) {
                it.writeToParcel(this, 0)
            }
            5 -> out.answer({ impl.queryConfiguration() }) { it.writeToParcel(this, 0) }
            6 -> out.answer({ impl.queryProviders() }) { it.writeToParcel(this, 0) }
            7 -> out.answer({ impl.patchSelector(data.readString()!!, data.readString()!!) }) { writeInt(if (it) 1 else 0) }
            // runBlocking holds this binder thread until the health check ends, because the reply
            // is only sent once onTransact returns.
            8 -> out.answer({ runBlocking { impl.healthCheck(data.readString()!!) } }) {}
            9 -> out.answer({
                // The type is read before the name, matching the order in which the proxy writes
                // them.
                val type = Provider.Type.values()[data.readInt()]
                runBlocking { impl.updateProvider(type, data.readString()!!) }
            }) {}
            10 -> out.answer({ impl.queryOverride(data.readSlot()) }) { it.writeToParcel(this, 0) }
            11 -> out.answer({
                val slot = data.readSlot()
                impl.patchOverride(slot, ConfigurationOverride.CREATOR.createFromParcel(data))
            }) {}
            12 -> out.answer({ impl.clearOverride(data.readSlot()) }) {}
            else -> out.answer({
                impl.setLogObserver(if (data.readInt() != 0) ILogObserverProxy(data.readStrongBinder()) else null)
            }) {}
        }
        return true
    }

    private fun Parcel.readSlot() = Clash.OverrideSlot.values()[readInt()]
}

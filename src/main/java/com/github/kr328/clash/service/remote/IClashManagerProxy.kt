/*
 * Client side of the IClashManager binder interface. Each method writes the interface token and
 * its arguments into a new data Parcel, sends it to the remote binder under a fixed transaction
 * code, rethrows any exception the remote side reported, and then reads the result from the reply.
 * Parcels carry no field names, so the codes, the argument order and the encodings here must match
 * whatever dispatches on the receiving side. Enums are sent as ordinals, so both sides need the
 * same enum order. Each call obtains and recycles its own pair of Parcels, so calls share no state
 * beyond the binder.
 */
package com.github.kr328.clash.service.remote

import android.os.IBinder
import android.os.Parcel
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.Provider
import com.github.kr328.clash.core.model.ProviderList
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.core.model.UiConfiguration
import com.github.kr328.kaidl.suspendTransact

/**
 * Every method sends its transactions through remote, which is the only state this class holds.
 */
class IClashManagerProxy(
    val remote: IBinder,
) : IClashManager {
    override fun queryConfiguration(): UiConfiguration {
        // Parcels come from a shared pool, and the finally block must return both of them.
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.apply {
                // The token goes first so that the receiving side can check it before it reads any
                // arguments.
                writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            }

            // Flags 0 make this a two-way synchronous call, so the caller blocks until the reply
            // has been filled.
            remote.transact(5, data, reply, 0)

            // The exception header must be read before the result. If the remote method threw, the
            // exception is rethrown here and the reply is never parsed.
            reply.readException()

            // The return value is built before the finally block runs, so the Parcel is recycled
            // only after parsing.
            return UiConfiguration.CREATOR.createFromParcel(reply)
        } finally {
            // Because recycling sits in finally, it also runs when transact or readException
            // throws.
            data.recycle()
            reply.recycle()
        }
    }

    override fun patchOverride(
        slot: Clash.OverrideSlot,
        configuration: ConfigurationOverride,
    ) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.apply {
                writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
                // Only the position in the enum is sent. For example, the first OverrideSlot
                // constant goes out as 0, so reordering the enum changes what the receiver sees.
                writeInt(slot.ordinal)
                // The override writes itself directly after the slot int, and the receiver must
                // read them in that same order.
                with(configuration) { writeToParcel(data, 0) }
            }

            remote.transact(11, data, reply, 0)

            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun healthCheck(group: String) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.apply {
                writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
                writeString(group)
            }

            // healthCheck and updateProvider are the only methods that use suspendTransact,
            // matching their suspend signatures. Every other method calls the blocking transact.
            remote.suspendTransact(8, data, reply)

            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun clearOverride(slot: Clash.OverrideSlot) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.apply {
                writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
                writeInt(slot.ordinal)
            }

            remote.transact(12, data, reply, 0)

            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun setLogObserver(observer: ILogObserver?) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.apply {
                writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
                // Presence flag, followed by the binder when an observer is set
                if (observer == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    // An observer that is already an IBinder is sent as it is. Any other observer
                    // is wrapped in ILogObserverDelegate so that it can be written as a binder.
                    writeStrongBinder(observer as? IBinder ?: ILogObserverDelegate(observer))
                }
            }

            remote.transact(13, data, reply, 0)

            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun updateProvider(
        type: Provider.Type,
        name: String,
    ) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.apply {
                writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
                // The provider type goes out as its ordinal, followed by the name, so the receiver
                // reads int then string.
                writeInt(type.ordinal)
                writeString(name)
            }

            remote.suspendTransact(9, data, reply)

            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun queryTunnelState(): TunnelState {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.apply {
                writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            }

            remote.transact(1, data, reply, 0)

            reply.readException()

            return TunnelState.CREATOR.createFromParcel(reply)
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun queryTrafficTotal(): Long {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.apply {
                writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            }

            remote.transact(2, data, reply, 0)

            reply.readException()

            // After the exception header, the reply holds a single long.
            return reply.readLong()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun queryProxyGroup(
        name: String,
        sort: ProxySort,
    ): ProxyGroup {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.apply {
                writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
                writeString(name)
                // The name comes before the sort ordinal, and the receiver must read them in that
                // order.
                writeInt(sort.ordinal)
            }

            remote.transact(4, data, reply, 0)

            reply.readException()

            return ProxyGroup.CREATOR.createFromParcel(reply)
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun queryProxyGroupNames(excludeNotSelectable: Boolean): List<String> {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.apply {
                writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
                // The Boolean is encoded as an int: true becomes 1 and false becomes 0.
                writeInt(if (excludeNotSelectable) 1 else 0)
            }

            remote.transact(
                3,
                data,
                reply,
                0,
            )

            reply.readException()

            // If the reply holds a null list, createStringList returns null and the non-null
            // assertion throws NullPointerException.
            return reply.createStringList()!!
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun patchSelector(
        group: String,
        name: String,
    ): Boolean {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.apply {
                writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
                writeString(group)
                writeString(name)
            }

            remote.transact(7, data, reply, 0)

            reply.readException()

            // Any nonzero int counts as true. For example, 1 gives true and 0 gives false.
            return reply.readInt() != 0
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun queryProviders(): ProviderList {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.apply {
                writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
            }

            remote.transact(6, data, reply, 0)

            reply.readException()

            return ProviderList.CREATOR.createFromParcel(reply)
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun queryOverride(slot: Clash.OverrideSlot): ConfigurationOverride {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.apply {
                writeInterfaceToken("com.github.kr328.clash.service.remote.IClashManager")
                writeInt(slot.ordinal)
            }

            remote.transact(10, data, reply, 0)

            reply.readException()

            return ConfigurationOverride.CREATOR.createFromParcel(reply)
        } finally {
            data.recycle()
            reply.recycle()
        }
    }
}

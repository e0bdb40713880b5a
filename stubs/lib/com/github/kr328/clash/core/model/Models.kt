// Stand-in for the proxy engine's data models (the engine's core module is not in the tree): plain Parcelables
// and enums with the members that the binder proxies, the service and the stand-in engine use. Enums travel as
// their ordinal; the Parcel layouts are this replacement's own.
package com.github.kr328.clash.core.model

import android.os.Parcel
import android.os.Parcelable

data class TunnelState(val mode: Mode) : Parcelable {
    enum class Mode { Direct, Global, Rule }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(mode.ordinal)
    }

    companion object CREATOR : Parcelable.Creator<TunnelState> {
        override fun createFromParcel(parcel: Parcel) = TunnelState(Mode.values()[parcel.readInt()])

        override fun newArray(size: Int): Array<TunnelState?> = arrayOfNulls(size)
    }
}

enum class ProxySort { Default, Title, Delay }

// A proxy group as the engine loaded it: its type, the member it uses now and its members with their last
// measured delay in ms (0: not measured or unreachable).
data class ProxyGroup(val type: String, val now: String, val proxies: List<Proxy>) : Parcelable {
    data class Proxy(val name: String, val type: String, val delay: Int)

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(now)
        parcel.writeInt(proxies.size)
        proxies.forEach {
            parcel.writeString(it.name)
            parcel.writeString(it.type)
            parcel.writeInt(it.delay)
        }
    }

    companion object CREATOR : Parcelable.Creator<ProxyGroup> {
        override fun createFromParcel(parcel: Parcel) = ProxyGroup(
            parcel.readString()!!,
            parcel.readString()!!,
            List(parcel.readInt()) { Proxy(parcel.readString()!!, parcel.readString()!!, parcel.readInt()) },
        )

        override fun newArray(size: Int): Array<ProxyGroup?> = arrayOfNulls(size)
    }
}

data class Provider(val name: String, val type: Type, val vehicleType: String, val updatedAt: Long) {
    enum class Type { Proxy, Rule }
}

class ProviderList(val providers: List<Provider>) : List<Provider> by providers, Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(providers.size)
        providers.forEach {
            parcel.writeString(it.name)
            parcel.writeInt(it.type.ordinal)
            parcel.writeString(it.vehicleType)
            parcel.writeLong(it.updatedAt)
        }
    }

    companion object CREATOR : Parcelable.Creator<ProviderList> {
        override fun createFromParcel(parcel: Parcel) = ProviderList(List(parcel.readInt()) {
            Provider(parcel.readString()!!, Provider.Type.values()[parcel.readInt()], parcel.readString()!!, parcel.readLong())
        })

        override fun newArray(size: Int): Array<ProviderList?> = arrayOfNulls(size)
    }
}

data class UiConfiguration(val mode: TunnelState.Mode, val mixedPort: Int, val allowLan: Boolean) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(mode.ordinal)
        parcel.writeInt(mixedPort)
        parcel.writeInt(if (allowLan) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<UiConfiguration> {
        override fun createFromParcel(parcel: Parcel) =
            UiConfiguration(TunnelState.Mode.values()[parcel.readInt()], parcel.readInt(), parcel.readInt() != 0)

        override fun newArray(size: Int): Array<UiConfiguration?> = arrayOfNulls(size)
    }
}

// What a slot overrides in the loaded configuration; null leaves the configuration's value.
data class ConfigurationOverride(val mode: TunnelState.Mode? = null) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(mode?.ordinal ?: -1)
    }

    companion object CREATOR : Parcelable.Creator<ConfigurationOverride> {
        override fun createFromParcel(parcel: Parcel) =
            ConfigurationOverride(parcel.readInt().let { if (it < 0) null else TunnelState.Mode.values()[it] })

        override fun newArray(size: Int): Array<ConfigurationOverride?> = arrayOfNulls(size)
    }
}

data class LogMessage(val level: Level, val message: String, val time: Long) : Parcelable {
    enum class Level { Debug, Info, Warning, Error }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(level.ordinal)
        parcel.writeString(message)
        parcel.writeLong(time)
    }

    companion object CREATOR : Parcelable.Creator<LogMessage> {
        override fun createFromParcel(parcel: Parcel) =
            LogMessage(Level.values()[parcel.readInt()], parcel.readString()!!, parcel.readLong())

        override fun newArray(size: Int): Array<LogMessage?> = arrayOfNulls(size)
    }
}

// Progress of a profile fetch: the step, its arguments (the profile's name) and progress out of max.
data class FetchStatus(val action: Action, val args: List<String>, val progress: Int, val max: Int) : Parcelable {
    enum class Action { FetchConfiguration, Verifying }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(action.ordinal)
        parcel.writeStringList(args)
        parcel.writeInt(progress)
        parcel.writeInt(max)
    }

    companion object CREATOR : Parcelable.Creator<FetchStatus> {
        override fun createFromParcel(parcel: Parcel) = FetchStatus(
            Action.values()[parcel.readInt()],
            parcel.createStringArrayList()!!,
            parcel.readInt(),
            parcel.readInt(),
        )

        override fun newArray(size: Int): Array<FetchStatus?> = arrayOfNulls(size)
    }
}

/*
 * Decodes profile-manager transactions, codes 1 to 9, and answers each through answer. Arguments
 * are read in the proxy's write order: UUIDs travel as strings, and nullable profiles as a
 * presence int followed by the profile's fields.
 */
package com.github.kr328.clash.service.remote

import android.os.Binder
import android.os.Parcel
import com.github.kr328.clash.service.model.Profile
import java.util.UUID
import kotlinx.coroutines.runBlocking

/** The service's side of IProfileManagerProxy: reads each code's arguments in its order and answers from [impl]. */
class IProfileManagerDelegate(
    private val impl: IProfileManager,
) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code !in 1..9) return super.onTransact(code, data, reply, flags)
        data.enforceInterface(IProfileManagerProxy.DESCRIPTOR)
        val out = reply!!
        when (code) {
            1 -> out.answer({ impl.queryAll() }) { writeTypedList(it) }
            2 -> out.answer({ impl.queryActive() }) { writeProfile(it) }
            3 -> out.answer({ impl.queryByUUID(data.readUuid()) }) { writeProfile(it) }
            4 -> out.answer({ impl.create(Profile.Type.values()[data.readInt()], data.readString()!!) }) {
                writeString(it.toString())
            }
            5 -> out.answer({ impl.patch(data.readUuid(), data.readString()!!, data.readString()!!, data.readLong()) }) {}
            6 -> out.answer({
                val uuid = data.readUuid()
                // The presence flag must be read before the binder; zero means the client wants no
                // progress reports.
                val observer = if (data.readInt() != 0) IFetchObserverProxy(data.readStrongBinder()) else null
                // The binder thread waits here for the whole fetch, so the reply comes only after
                // the commit ends.
                runBlocking { impl.commit(uuid, observer) }
            }) {}
            7 -> out.answer({ runBlocking { impl.update(data.readUuid()) } }) {}
            8 -> out.answer({ impl.setActive(Profile.CREATOR.createFromParcel(data)) }) {}
            else -> out.answer({ impl.delete(data.readUuid()) }) {}
        }
        return true
    }

    /**
     * A null or malformed string makes this throw, and answer returns the error to the caller.
     */
    private fun Parcel.readUuid(): UUID = UUID.fromString(readString())

    private fun Parcel.writeProfile(profile: Profile?) {
        if (profile == null) {
            writeInt(0)
        } else {
            writeInt(1)
            profile.writeToParcel(this, 0)
        }
    }
}

/*
 * Turns each IProfileManager call into one binder transaction with a fixed code. call handles the
 * synchronous calls and decodes the reply, while suspendCall handles commit and update through
 * suspendTransact. Both recycle their parcels on every path and rethrow, via readException, any
 * exception the service wrote.
 */
package com.github.kr328.clash.service.remote

import android.os.IBinder
import android.os.Parcel
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.kaidl.suspendTransact
import java.util.UUID

/**
 * Client side of IProfileManager over a binder, answered by IProfileManagerDelegate: the interface token, the
 * arguments in order, the code; a profile travels inline after a presence int, a list as a typed list, a UUID
 * as its string. commit and update download, so they suspend instead of blocking.
 */
class IProfileManagerProxy(
    val remote: IBinder,
) : IProfileManager {
    /**
     * The reply is decoded inside try, before the finally block recycles the parcels, because a
     * recycled parcel must not be read.
     */
    private inline fun <T> call(code: Int, write: Parcel.() -> Unit, read: Parcel.() -> T): T {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.writeInterfaceToken(DESCRIPTOR)
            data.write()
            remote.transact(code, data, reply, 0)
            reply.readException()
            return reply.read()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    /**
     * Returns nothing, because commit and update have no result; only the exception status is
     * read.
     */
    private suspend fun suspendCall(code: Int, write: Parcel.() -> Unit) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.writeInterfaceToken(DESCRIPTOR)
            data.write()
            remote.suspendTransact(code, data, reply)
            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    /**
     * The delegate writes a typed list for every successful query, so a null here fails the
     * assertion.
     */
    override fun queryAll(): List<Profile> = call(1, {}) { createTypedArrayList(Profile.CREATOR)!! }

    override fun queryActive(): Profile? = call(2, {}) { readProfile() }

    override fun queryByUUID(uuid: UUID): Profile? = call(3, { writeString(uuid.toString()) }) { readProfile() }

    override fun create(type: Profile.Type, name: String): UUID = call(4, {
        writeInt(type.ordinal)
        writeString(name)
    }) { UUID.fromString(readString()) }

    override fun patch(uuid: UUID, name: String, source: String, interval: Long) = call(5, {
        writeString(uuid.toString())
        writeString(name)
        writeString(source)
        writeLong(interval)
    }) {}

    override suspend fun commit(uuid: UUID, callback: IFetchObserver?) = suspendCall(6) {
        writeString(uuid.toString())
        if (callback == null) {
            writeInt(0)
        } else {
            writeInt(1)
            // An observer that is already a binder is sent as is; otherwise it is wrapped in a
            // delegate so the service can call back into this process.
            writeStrongBinder(callback as? IBinder ?: IFetchObserverDelegate(callback))
        }
    }

    override suspend fun update(uuid: UUID) = suspendCall(7) { writeString(uuid.toString()) }

    override fun setActive(profile: Profile) = call(8, { profile.writeToParcel(this, 0) }) {}

    override fun delete(uuid: UUID) = call(9, { writeString(uuid.toString()) }) {}

    /**
     * Mirrors the delegate's writeProfile: 0 means no profile, and any other int is followed by
     * the profile's fields.
     */
    private fun Parcel.readProfile(): Profile? = if (readInt() != 0) Profile.CREATOR.createFromParcel(this) else null

    companion object {
        const val DESCRIPTOR = "com.github.kr328.clash.service.remote.IProfileManager"
    }
}

/*
 * Describes one stored profile and carries it across binder calls; the same fields are what the
 * store serializes to JSON.
 */
package com.github.kr328.clash.service.model

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

// A proxy-engine profile as the profile service keeps it: a URL or file source, and whether it was imported
// (fetched and checked) and is the active one.
data class Profile(
    val uuid: UUID,
    val name: String,
    @JvmField val type: Type,
    val source: String,
    val active: Boolean,
    val interval: Long,
    val updatedAt: Long,
    @JvmField val imported: Boolean,
    val pending: Boolean,
) : Parcelable {
    /**
     * Types travel as ordinals, so both sides must declare these constants in the same order; an
     * out-of-range ordinal makes createFromParcel throw.
     */
    enum class Type { File, Url, External }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uuid.toString())
        parcel.writeString(name)
        parcel.writeInt(type.ordinal)
        parcel.writeString(source)
        // Booleans travel as ints, 1 or 0, and any nonzero int reads back as true.
        parcel.writeInt(if (active) 1 else 0)
        parcel.writeLong(interval)
        parcel.writeLong(updatedAt)
        parcel.writeInt(if (imported) 1 else 0)
        parcel.writeInt(if (pending) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<Profile> {
        /**
         * Reads fields in exactly the order writeToParcel writes them; a null name or source fails
         * the non-null assertion.
         */
        override fun createFromParcel(parcel: Parcel): Profile = Profile(
            UUID.fromString(parcel.readString()),
            parcel.readString()!!,
            Type.values()[parcel.readInt()],
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readLong(),
            parcel.readLong(),
            parcel.readInt() != 0,
            parcel.readInt() != 0,
        )

        override fun newArray(size: Int): Array<Profile?> = arrayOfNulls(size)
    }
}

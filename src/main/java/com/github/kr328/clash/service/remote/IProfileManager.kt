package com.github.kr328.clash.service.remote

import com.github.kr328.clash.service.model.Profile
import java.util.UUID

/** The service's profile store: profiles are created, patched, then committed (fetched and checked). */
interface IProfileManager {
    fun queryAll(): List<Profile>

    fun queryActive(): Profile?

    fun queryByUUID(uuid: UUID): Profile?

    fun create(type: Profile.Type, name: String): UUID

    fun patch(uuid: UUID, name: String, source: String, interval: Long)

    suspend fun commit(uuid: UUID, callback: IFetchObserver?)

    suspend fun update(uuid: UUID)

    fun setActive(profile: Profile)

    fun delete(uuid: UUID)
}

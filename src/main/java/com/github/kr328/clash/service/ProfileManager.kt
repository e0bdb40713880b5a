/*
 * Keeps profiles in a ProfileStore and drives the engine from it. commit fetches a profile's text,
 * has the engine check it, saves it and marks the profile imported, reporting steps to an optional
 * observer. setActive, delete of the active profile and commit of the active profile all go
 * through reload, which broadcasts the change and loads the active profile's saved config into the
 * engine.
 */
package com.github.kr328.clash.service

import android.content.Context
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.FetchStatus
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IFetchObserver
import com.github.kr328.clash.service.remote.IProfileManager
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The service's profile manager. A profile is created pending, patched with its name and source, then
 * committed: its source is downloaded (a file path for a File profile), checked by the engine and saved. The
 * active profile is the one the engine loads.
 */
class ProfileManager(private val context: Context) : IProfileManager {
    private val store = ProfileStore(context)

    override fun queryAll(): List<Profile> = store.all()

    override fun queryActive(): Profile? = store.active()

    override fun queryByUUID(uuid: UUID): Profile? = store.get(uuid)

    override fun create(type: Profile.Type, name: String): UUID {
        val uuid = UUID.randomUUID()
        // The uuid is random, so two creations with the same name give two profiles.
        store.put(Profile(uuid, name, type, "", false, 0, 0, false, true))
        return uuid
    }

    override fun patch(uuid: UUID, name: String, source: String, interval: Long) {
        // find throws for an unknown uuid; an imported profile keeps imported true but is marked
        // pending again until its next commit.
        store.put(find(uuid).copy(name = name, source = source, interval = interval, pending = true))
    }

    override suspend fun commit(uuid: UUID, callback: IFetchObserver?) {
        val profile = find(uuid)
        callback?.updateStatus(FetchStatus(FetchStatus.Action.FetchConfiguration, listOf(profile.name), 0, 2))
        // If the fetch or the engine check throws, nothing is saved and the profile stays pending.
        val text = withContext(Dispatchers.IO) { fetch(profile) }
        callback?.updateStatus(FetchStatus(FetchStatus.Action.Verifying, listOf(profile.name), 1, 2))
        Clash.check(text)
        store.saveConfig(uuid, text)
        store.put(profile.copy(imported = true, pending = false, updatedAt = System.currentTimeMillis()))
        // Progress goes 0, 1, then 2 of 2; the last two steps both report Verifying.
        callback?.updateStatus(FetchStatus(FetchStatus.Action.Verifying, listOf(profile.name), 2, 2))
        // active comes from the profile read before the fetch, so committing the active profile
        // reloads the engine with the new text.
        if (profile.active) reload()
    }

    override suspend fun update(uuid: UUID) = commit(uuid, null)

    override fun setActive(profile: Profile) {
        // The stored profile's imported flag decides here, not the flag on the caller's copy.
        if (find(profile.uuid).imported.not()) throw IllegalArgumentException("profile ${profile.name} is not imported")
        store.setActive(profile.uuid)
        reload()
    }

    override fun delete(uuid: UUID) {
        // The flag is read before removal, because the profile is gone afterwards.
        val active = store.get(uuid)?.active == true
        store.remove(uuid)
        if (active) reload()
    }

    /** Loads the active profile into the engine (or none), and tells the app. */
    fun loadActive() {
        val active = store.active()
        Clash.load(active?.let { store.readConfig(it.uuid) })
        // The loaded broadcast goes out only when a profile is active; with none, the engine is
        // given null.
        if (active != null) context.sendServiceBroadcast(Intents.ACTION_PROFILE_LOADED)
    }

    private fun reload() {
        context.sendServiceBroadcast(Intents.ACTION_PROFILE_CHANGED)
        loadActive()
    }

    private fun find(uuid: UUID) = store.get(uuid) ?: throw IllegalArgumentException("no profile $uuid")

    private fun fetch(profile: Profile): String {
        // Every type other than Url treats source as a local file path.
        if (profile.type != Profile.Type.Url) return File(profile.source).readText()
        val connection = URL(profile.source).openConnection() as HttpURLConnection
        try {
            // 10000 ms each, so a server that does not connect within 10 s, or stops sending for
            // 10 s, fails the fetch with a timeout.
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            // Any status other than 200 fails the fetch, with the code and the source in the
            // message.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP ${connection.responseCode} from ${profile.source}")
            return connection.inputStream.readBytes().toString(Charsets.UTF_8)
        } finally {
            connection.disconnect()
        }
    }
}

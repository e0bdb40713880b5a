/*
 * Persists the profile list as one JSON array and each profile's configuration text as a separate
 * file under the app's files directory. Every change to the list reads the whole list, edits it in
 * memory and writes it back through write. All of this runs under one lock shared by every
 * instance, so concurrent put, setActive and remove calls do not lose each other's edits.
 */
package com.github.kr328.clash.service

import android.content.Context
import com.github.kr328.clash.service.model.Profile
import com.google.gson.Gson
import java.io.File
import java.util.UUID

/**
 * The profiles, kept across restarts in the app's files: profiles/profiles.json holds the list and
 * profiles/<uuid>.yaml the configuration that each imported profile was last fetched with.
 */
class ProfileStore(context: Context) {
    private val dir = File(context.filesDir, "profiles")
    private val index = File(dir, "profiles.json")

    /**
     * An absent index reads as no profiles, so a fresh install starts empty.
     */
    fun all(): List<Profile> = synchronized(lock) {
        if (index.exists()) gson.fromJson(index.readText(), Array<Profile>::class.java).toList() else emptyList()
    }

    fun get(uuid: UUID): Profile? = all().firstOrNull { it.uuid == uuid }

    fun active(): Profile? = all().firstOrNull { it.active }

    /** Replaces the profile with the same uuid, or adds it. */
    fun put(profile: Profile) = synchronized(lock) {
        // all() takes the same lock again; JVM monitors are reentrant, so this does not deadlock.
        val profiles = all().toMutableList()
        val at = profiles.indexOfFirst { it.uuid == profile.uuid }
        if (at < 0) profiles += profile else profiles[at] = profile
        write(profiles)
    }

    fun setActive(uuid: UUID) = synchronized(lock) {
        // Clears active on every other profile, so at most one stays active; an unknown uuid
        // leaves none active.
        write(all().map { it.copy(active = it.uuid == uuid) })
    }

    fun remove(uuid: UUID) = synchronized(lock) {
        write(all().filter { it.uuid != uuid })
        // The configuration file is deleted even when no listed profile had this uuid.
        config(uuid).delete()
    }

    fun readConfig(uuid: UUID): String? = config(uuid).takeIf { it.exists() }?.readText()

    fun saveConfig(uuid: UUID, text: String) = synchronized(lock) {
        dir.mkdirs()
        config(uuid).writeText(text)
    }

    private fun config(uuid: UUID) = File(dir, "$uuid.yaml")

    private fun write(profiles: List<Profile>) {
        dir.mkdirs()
        // The list goes to a temporary file that is then renamed over the index, so an interrupted
        // write leaves the previous index in place.
        val temp = File(dir, "profiles.json.tmp")
        temp.writeText(gson.toJson(profiles))
        temp.renameTo(index)
    }

    companion object {
        private val lock = Any()
        private val gson = Gson()
    }
}

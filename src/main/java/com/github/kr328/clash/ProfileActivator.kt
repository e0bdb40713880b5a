/*
 * Creates a URL profile named OSASE for the given address, commits it without showing progress,
 * and makes it active. It then starts Clash on the activity's design, if there is one, and shows a
 * connected status. The new UUID is returned in every case.
 */
package com.github.kr328.clash

import android.util.Log
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager
import java.util.UUID

class ProfileActivator(
    private val profileUrl: String,
    private val activity: Zachary_MainActivity
) {
    suspend operator fun invoke(profileManager: IProfileManager): UUID {
        Log.v("debugLog","withProfile")
        val uuid = profileManager.create(Profile.Type.Url, "OSASE")
        profileManager.patch(uuid, "OSASE",  profileUrl, 0)
        // Commit comes after patch so that the stored profile carries the URL.
        profileManager.commit(uuid, SilentFetchObserver)
        val profile = profileManager.queryByUUID(uuid)
        // If the committed profile can't be found, this logs and returns early, so the profile
        // stays inactive and the status text is unchanged.
        profile ?: Log.v("debugLog","profile null").let { return uuid }
        profileManager.setActive(profile)
        Log.v("debugLog","setActive1")
        activity.design?.let {
            activity.startClash(it)
        }
        activity.tvVpnStatus?.text = "已连接"
        return uuid
    }
}

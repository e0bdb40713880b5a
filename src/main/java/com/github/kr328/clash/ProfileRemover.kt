/*
 * Deletes one given profile by its UUID through the profile manager, then logs the removed UUID.
 */
package com.github.kr328.clash

import android.util.Log
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager

class ProfileRemover(
    private val profile: Profile) {
    suspend operator fun invoke(profileManager: IProfileManager) {
        profileManager.delete(profile.uuid)
        Log.v("debugLog", "delete${profile.uuid}")
    }
}

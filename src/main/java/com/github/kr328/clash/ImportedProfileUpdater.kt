/*
 * Walks every stored profile and asks the manager to update imported profiles that aren't of file
 * type. It reports back through shared ref holders how many profiles it saw and which one came
 * last.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager
import kotlin.jvm.internal.Ref

class ImportedProfileUpdater (
    private var profileCount: Ref.IntRef,
    private var curProfile: Ref.ObjectRef<Profile>
) {
    suspend operator fun invoke(profileManager: IProfileManager) {

        profileManager.queryAll().forEach {
            if (it.imported) {
                // File-type profiles are skipped, so only non-file imported profiles get an update
                // call.
                if (it.type != Profile.Type.File)
                    profileManager.update(it.uuid)
            }
            // Counts every profile, whether imported or not. With three profiles, the counter
            // grows by 3 and curProfile ends at the third.
            ++profileCount.element
            curProfile.element = it
        }
    }
}

/*
 * Profiles screen whose bound layout gets this design through setSelf, so its views can reach
 * requests and send these Request values. The root's window insets are copied into surface.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.github.kr328.clash.design.databinding.DesignProfilesBinding
import com.github.kr328.clash.service.model.Profile

/** The list of the engine's profiles, with update-all and add buttons and a menu for each profile. */
class ProfilesDesign(context: Context) : Design<ProfilesDesign.Request>(context) {
    sealed class Request {
        object UpdateAll : Request()
        object Create : Request()
        /**
         * Update, Edit, Duplicate and Delete carry the profile their action targets, which their
         * type allows to be null.
         */
        class Update(val profile: Profile?) : Request()
        class Edit(val profile: Profile?) : Request()
        class Duplicate(val profile: Profile?) : Request()
        class Delete(val profile: Profile?) : Request()
    }

    private val binding = DesignProfilesBinding.inflate(LayoutInflater.from(context), null, false)

    override val root: View
        get() = binding.root

    init {
        binding.setSelf(this)
        followInsets(root)
    }
}

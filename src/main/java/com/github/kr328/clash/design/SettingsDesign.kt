/*
 * Builds the settings hub screen: inflates its layout with no parent, gives the binding this
 * design as self, and passes the root view to followInsets. The three Request values stand for the
 * app, network and override pages.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.github.kr328.clash.design.databinding.DesignSettingsBinding

/** The engine's settings hub: app, network and override settings. */
class SettingsDesign(context: Context) : Design<SettingsDesign.Request>(context) {
    enum class Request {
        StartApp, StartNetwork, StartOverride
    }

    private val binding = DesignSettingsBinding.inflate(LayoutInflater.from(context), null, false)

    override val root: View
        get() = binding.root

    init {
        binding.setSelf(this)
        followInsets(root)
    }
}

package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.github.kr328.clash.design.databinding.DesignSettingsCommonBinding

/** The common settings page (app and network settings): a content frame under a bar showing the activity's title. */
class SettingsCommonDesign(context: Context) : Design<Unit>(context) {
    private val binding = DesignSettingsCommonBinding.inflate(LayoutInflater.from(context), null, false)

    override val root: View
        get() = binding.root

    init {
        binding.setSurface(surface)
        followInsets(root)
    }
}

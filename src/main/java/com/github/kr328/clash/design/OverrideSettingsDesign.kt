package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.github.kr328.clash.design.databinding.DesignSettingsOverideBinding

/** The page of the engine's override settings; its clear button asks for the override to be reset. */
class OverrideSettingsDesign(context: Context) : Design<OverrideSettingsDesign.Request>(context) {
    enum class Request {
        ResetOverride
    }

    private val binding = DesignSettingsOverideBinding.inflate(LayoutInflater.from(context), null, false)

    override val root: View
        get() = binding.root

    init {
        binding.setSelf(this)
        followInsets(root)
    }
}

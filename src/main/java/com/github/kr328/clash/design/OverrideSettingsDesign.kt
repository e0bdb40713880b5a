package com.github.kr328.clash.design

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import com.baozi.o_sase.R
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.databinding.DesignSettingsOverideBinding
import com.github.kr328.clash.design.databinding.PreferenceClickableBinding

/**
 * The page of the engine's override settings: a row for the override's mode, whose choice asks for the override
 * to be patched, and a clear button that asks for it to be reset.
 */
class OverrideSettingsDesign(context: Context) : Design<OverrideSettingsDesign.Request>(context) {
    enum class Request {
        ResetOverride, PatchOverride
    }

    private val binding = DesignSettingsOverideBinding.inflate(LayoutInflater.from(context), null, false)

    private val modeRow = DataBindingUtil.inflate<PreferenceClickableBinding>(
        LayoutInflater.from(context), R.layout.preference_clickable, binding.content, true)

    /** The override's mode; null leaves the profile's mode unchanged. */
    var mode: TunnelState.Mode? = null
        set(value) {
            field = value
            modeRow.summaryView.text = value?.name ?: context.getString(R.string.design_dont_modify)
        }

    override val root: View
        get() = binding.root

    init {
        binding.setSelf(this)
        followInsets(root)
        modeRow.titleView.setText(R.string.design_override_mode)
        mode = null
        modeRow.root.setOnClickListener {
            val modes = arrayOf(TunnelState.Mode.Rule, TunnelState.Mode.Global, TunnelState.Mode.Direct, null)
            AlertDialog.Builder(context).setTitle(R.string.design_override_mode)
                .setItems(modes.map { it?.name ?: context.getString(R.string.design_dont_modify) }.toTypedArray()) { _, which ->
                    mode = modes[which]
                    requests.trySend(Request.PatchOverride)
                }
                .show()
        }
    }
}

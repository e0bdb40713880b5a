/*
 * Main-screen design that keeps four pieces of engine state and rebuilds the status_label text
 * from all four whenever a setter changes one. Its layout is inflated through data binding without
 * a parent, so it is not attached to any view here.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import com.baozi.o_sase.R
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.databinding.ActivityZacharyMainBinding

/** The main screen's view side, on the layout activity_zachary_main; its status line shows the engine's state. */
class MainDesign(context: Context) : Design<Unit>(context) {
    private val binding: ActivityZacharyMainBinding =
        DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.activity_zachary_main, null, false)

    override val root: View
        get() = binding.root

    /**
     * Defaults until the setters run; with them the label reads stopped, none, no and none.
     */
    private var clashRunning = false
    private var mode: TunnelState.Mode? = null
    private var hasProviders = false
    private var profileName: String? = null

    fun setClashRunning(running: Boolean) {
        clashRunning = running
        showState()
    }

    fun setMode(mode: TunnelState.Mode) {
        this.mode = mode
        showState()
    }

    fun setHasProviders(has: Boolean) {
        hasProviders = has
        showState()
    }

    fun setProfileName(name: String?) {
        profileName = name
        showState()
    }

    /**
     * Formats main_engine_state with four arguments in order: running or stopped, the mode's enum
     * name or none, yes or no for providers, then the profile name or none. The label is looked up
     * by id on every call.
     */
    private fun showState() {
        root.findViewById<TextView>(R.id.status_label).text = context.getString(
            R.string.main_engine_state,
            context.getString(if (clashRunning) R.string.main_running else R.string.main_stopped),
            mode?.name ?: context.getString(R.string.main_none),
            context.getString(if (hasProviders) R.string.main_yes else R.string.main_no),
            profileName ?: context.getString(R.string.main_none),
        )
    }
}

/*
 * Logs each event it receives and reacts to six of them (activity start, service recreated, Clash
 * start or stop, profile loaded or changed) by calling the activity's fetch with the main design.
 * All other events are ignored.
 */
package com.github.kr328.clash

import android.util.Log
import com.github.kr328.clash.design.MainDesign

class DesignRefresher(
    private val activity: Zachary_MainActivity,
    private val design: MainDesign) {

    suspend operator fun invoke(event: BaseActivity.Event) {
        Log.v("debugLog","events onReceive")
        when (event) {
            BaseActivity.Event.ActivityStart,
            BaseActivity.Event.ServiceRecreated,
            BaseActivity.Event.ClashStop,
            BaseActivity.Event.ProfileLoaded,
            BaseActivity.Event.ProfileChanged,
            BaseActivity.Event.ClashStart -> activity.fetch(design)
            else -> Unit
        }

    }
}

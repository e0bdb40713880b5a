/*
 * Opens the app, network and override settings screens in response to requests from
 * SettingsDesign, looping until the activity's coroutine scope is cancelled.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.SettingsDesign
import kotlinx.coroutines.isActive
import kotlinx.coroutines.selects.select

class SettingsActivity : BaseActivity<SettingsDesign>() {
    override suspend fun main() {
        val design = SettingsDesign(this)
        setContentDesign(design)

        // Each pass waits on whichever channel delivers first, events or design requests, and
        // exits once the scope is no longer active.
        while (isActive) {
            select<Unit> {
                // Activity events are read and ignored, so they don't build up while the loop
                // waits for design requests.
                events.onReceive {

                }
                // Each request maps to exactly one screen, which is started as a new activity.
                design.requests.onReceive {
                    when (it) {
                        SettingsDesign.Request.StartApp ->
                            startActivity(AppSettingsActivity::class.intent)
                        SettingsDesign.Request.StartNetwork ->
                            startActivity(NetworkSettingsActivity::class.intent)
                        SettingsDesign.Request.StartOverride ->
                            startActivity(OverrideSettingsActivity::class.intent)
                    }
                }
            }
        }
    }

}

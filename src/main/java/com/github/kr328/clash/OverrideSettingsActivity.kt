/*
 * Loads the mode of the persisted override into the design, then loops over a select of activity
 * events and design requests. Reset clears the Persist slot and empties the mode, and patch writes
 * an override built from design.mode alone.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.design.OverrideSettingsDesign
import com.github.kr328.clash.util.withClash
import kotlinx.coroutines.isActive
import kotlinx.coroutines.selects.select

// The engine's override settings: the mode row patches the kept override, the bar's reset button clears it.
class OverrideSettingsActivity : BaseActivity<OverrideSettingsDesign>() {
    override suspend fun main() {
        val design = OverrideSettingsDesign(this)
        setContentDesign(design)
        design.mode = withClash { queryOverride(Clash.OverrideSlot.Persist).mode }

        while (isActive) {
            select<Unit> {
                // Events are received only to drain the channel; none of them changes the page.
                events.onReceive {

                }
                design.requests.onReceive {
                    when (it) {
                        OverrideSettingsDesign.Request.ResetOverride -> {
                            withClash { clearOverride(Clash.OverrideSlot.Persist) }
                            design.mode = null
                        }
                        OverrideSettingsDesign.Request.PatchOverride ->
                            withClash { patchOverride(Clash.OverrideSlot.Persist, ConfigurationOverride(design.mode)) }
                    }
                }
            }
        }
    }
}

package com.github.kr328.clash

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.design.OverrideSettingsDesign
import com.github.kr328.clash.util.withClash
import kotlinx.coroutines.isActive
import kotlinx.coroutines.selects.select

// The engine's override settings; the bar's reset button clears the kept override.
class OverrideSettingsActivity : BaseActivity<OverrideSettingsDesign>() {
    override suspend fun main() {
        val design = OverrideSettingsDesign(this)
        setContentDesign(design)

        while (isActive) {
            select<Unit> {
                events.onReceive {

                }
                design.requests.onReceive {
                    when (it) {
                        OverrideSettingsDesign.Request.ResetOverride ->
                            withClash { clearOverride(Clash.OverrideSlot.Persist) }
                    }
                }
            }
        }
    }
}

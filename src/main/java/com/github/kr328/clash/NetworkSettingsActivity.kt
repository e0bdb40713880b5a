package com.github.kr328.clash

import com.github.kr328.clash.design.SettingsCommonDesign
import kotlinx.coroutines.isActive

// The engine's network settings: the common settings page under the activity's title.
class NetworkSettingsActivity : BaseActivity<SettingsCommonDesign>() {
    override suspend fun main() {
        setContentDesign(SettingsCommonDesign(this))

        while (isActive) {
            events.receive()
        }
    }
}

package com.github.kr328.clash

import android.content.Context
import android.widget.CompoundButton

// The settings' auto-open-game switch: auto_open_game becomes "1" (on) or "0" (off) and is kept in the prefs
// "o_sase_app", which the launcher reads back at the next start.
class AutoOpenGameListener(private val activity: SettingActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        auto_open_game = if (isChecked) "1" else "0"
        activity.getSharedPreferences("o_sase_app", Context.MODE_PRIVATE).edit()
            .putString("auto_open_game", auto_open_game).apply()
    }
}

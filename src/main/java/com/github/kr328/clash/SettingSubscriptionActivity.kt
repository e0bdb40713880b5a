/*
 * Shows a static subscription settings layout under the same system bar styling that the other
 * settings screens use.
 */
package com.github.kr328.clash

import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.baozi.o_sase.R
import com.github.kr328.clash.common.compat.setAllowForceDarkCompat
import com.github.kr328.clash.common.compat.setLightNavigationBarCompat
import com.github.kr328.clash.common.compat.setLightStatusBarsCompat
import com.github.kr328.clash.common.compat.setSystemBarsTranslucentCompat
import com.github.kr328.clash.design.util.resolveThemedBoolean
import com.github.kr328.clash.design.util.resolveThemedColor

class SettingSubscriptionActivity : AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Force dark is turned off and the bars are made translucent, so the colours below come
        // only from the theme.
        setAllowForceDarkCompat(window, false)
        setSystemBarsTranslucentCompat(window, true)

        window.statusBarColor = resolveThemedColor(android.R.attr.statusBarColor)
        window.navigationBarColor = resolveThemedColor(android.R.attr.navigationBarColor)

        // Theme-driven light status bar icons are applied only from API 23, the level the compat
        // call is gated on here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setLightStatusBarsCompat(window, resolveThemedBoolean(android.R.attr.windowLightStatusBar))
        }

        // Light navigation bar icons are applied only from API 27.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setLightNavigationBarCompat(
                window,
                resolveThemedBoolean(android.R.attr.windowLightNavigationBar)
            )
        }

        // The content is inflated last, after all window styling is in place; the layout needs no
        // further wiring.
        setContentView(R.layout.activity_setting_subscription)
    }
}

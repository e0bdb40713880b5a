/*
 * Toggles a window's system-bar look through bits of its decor view's systemUiVisibility, skipping
 * features the running Android version lacks. setDecorFlag sets or clears only the bits it is
 * given, so settings made by the other helpers survive.
 */
package com.github.kr328.clash.common.compat

import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

// Window styling for the app's screens, callable as `window.setX(b)` and as `setX(window, b)`.

fun Window.setAllowForceDarkCompat(allow: Boolean) {
    // Force dark exists from Android 10 (Q); on older versions this does nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) decorView.isForceDarkAllowed = allow
}

fun Window.setSystemBarsTranslucentCompat(translucent: Boolean) {
    if (translucent) {
        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        setDecorFlag(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION, true)
    } else {
        // Turning translucency off leaves SYSTEM_UI_FLAG_LAYOUT_STABLE and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set; only the fullscreen and hide-navigation layout
        // bits are cleared.
        setDecorFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION, false)
    }
}

fun Window.setLightStatusBarsCompat(light: Boolean) {
    setDecorFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light)
}

fun Window.setLightNavigationBarCompat(light: Boolean) {
    // The light navigation bar flag needs Android 8.0 (O); older versions keep their current bar.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) setDecorFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light)
}

/**
 * An extension function compiles to a static method taking the Window first, so each twin would
 * clash with it without a distinct JVM name.
 */
@JvmName("setAllowForceDarkCompatOf")
fun setAllowForceDarkCompat(window: Window, allow: Boolean) = window.setAllowForceDarkCompat(allow)

@JvmName("setSystemBarsTranslucentCompatOf")
fun setSystemBarsTranslucentCompat(window: Window, translucent: Boolean) =
    window.setSystemBarsTranslucentCompat(translucent)

@JvmName("setLightStatusBarsCompatOf")
fun setLightStatusBarsCompat(window: Window, light: Boolean) = window.setLightStatusBarsCompat(light)

@JvmName("setLightNavigationBarCompatOf")
fun setLightNavigationBarCompat(window: Window, light: Boolean) = window.setLightNavigationBarCompat(light)

@Suppress("DEPRECATION")
private fun Window.setDecorFlag(flag: Int, on: Boolean) {
    val flags = decorView.systemUiVisibility
    // Example: flags 0x0700 with LIGHT_STATUS_BAR (0x2000) on gives 0x2700; off again gives
    // 0x0700, and the other bits are not changed.
    decorView.systemUiVisibility = if (on) flags or flag else flags and flag.inv()
}

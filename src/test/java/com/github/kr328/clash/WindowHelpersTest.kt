/*
 * Checks the theme-lookup and status-bar helpers against a plain AppCompatActivity.
 * resolveThemedColor and resolveThemedBoolean are called both as extensions and as plain
 * functions, and each form must agree with the app theme. setLightStatusBarsCompat must set and
 * then clear the light-status-bar bit on the window's decor view.
 */
package com.github.kr328.clash

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.baozi.o_sase.R
import com.github.kr328.clash.common.compat.setLightStatusBarsCompat
import com.github.kr328.clash.design.util.resolveThemedBoolean
import com.github.kr328.clash.design.util.resolveThemedColor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WindowHelpersTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun themedValuesComeFromTheAppTheme() {
        val primary = activity.getColor(R.color.colorPrimary)
        // The theme's status bar colour must equal colorPrimary; both call forms are checked so
        // that they return the same value.
        assertEquals(primary, activity.resolveThemedColor(android.R.attr.statusBarColor))
        assertEquals(primary, resolveThemedColor(activity, android.R.attr.statusBarColor))
        assertTrue(resolveThemedBoolean(activity, android.R.attr.windowLightNavigationBar))
        assertFalse(activity.resolveThemedBoolean(android.R.attr.windowLightStatusBar))
    }

    @Test
    @Suppress("DEPRECATION")
    fun lightStatusBarFlagFollowsTheSwitch() {
        val window = activity.window
        setLightStatusBarsCompat(window, true)
        // Only the light-status-bar bit is masked out, so other flags on the decor view cannot
        // affect the result.
        assertTrue(window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0)
        window.setLightStatusBarsCompat(false)
        assertEquals(0, window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
    }
}

/*
 * Checks SettingActivity's rows. Page rows set web_url and open SettingTosActivity. Deleting the
 * VPN config empties ProfileManager and broadcasts a stop request. Sign-out clears the session
 * both in memory and in the "o_sase_app" preferences, then opens sign-in. The auto-open-game
 * switch is stored so that LauncherActivity's create restores it.
 */
package com.github.kr328.clash

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Switch
import com.baozi.o_sase.R
import com.github.kr328.clash.service.Intents
import com.github.kr328.clash.service.ProfileManager
import com.github.kr328.clash.service.model.Profile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private fun open() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    @Test
    fun pageRowsOpenThePageViewerWithTheirUrlAndBackCloses() {
        val activity = open()
        // Each row must set web_url to its own link before starting the page viewer.
        for ((row, url) in listOf(R.id.ll_about_us to "https://www.app-homepage.example/",
                R.id.ll_tos to tos_link_cn, R.id.ll_privacy to privacy_link_cn)) {
            activity.findViewById<View>(row).performClick()
            assertEquals(SettingTosActivity::class.java.name, nextStarted().component!!.className)
            assertEquals(url, web_url)
        }
        activity.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun deletingTheVpnConfigRemovesEveryProfileAndStopsTheVpn() {
        val profiles = ProfileManager(app)
        // Two profiles are created, so the delete must remove more than one.
        profiles.create(Profile.Type.Url, "a")
        profiles.create(Profile.Type.Url, "b")
        val activity = open()
        activity.findViewById<View>(R.id.ll_del_vpn).performClick()
        // Nothing is deleted until the confirm dialog is accepted.
        nextDialog().press(DialogInterface.BUTTON_POSITIVE)
        waitFor("the profiles to go") { profiles.queryAll().isEmpty() }
        // broadcastIntents holds every broadcast the application sent; a stop request must be
        // among them.
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == Intents.ACTION_REQUEST_STOP })
    }

    @Test
    fun signOutClearsTheSessionAndOpensSignIn() {
        uid = 42
        email = "user@app.example"
        access_token = "token"
        val activity = open()
        activity.findViewById<View>(R.id.btn_logout).performClick()
        nextDialog().press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(0, uid)
        assertEquals("", access_token)
        // The stored uid must be 0; the -1 default would show if the key were missing.
        assertEquals(0, app.getSharedPreferences("o_sase_app", Context.MODE_PRIVATE).getInt("uid", -1))
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun autoOpenGameSwitchSurvivesARestart() {
        auto_open_game = "0"
        open().findViewById<Switch>(R.id.switch_open).performClick()
        assertEquals("1", auto_open_game)
        auto_open_game = "0" // a new process starts with the default
        // Only create() runs; that is enough for LauncherActivity to load auto_open_game back from
        // storage.
        Robolectric.buildActivity(LauncherActivity::class.java).create()
        assertEquals("1", auto_open_game)
        assertTrue(open().findViewById<Switch>(R.id.switch_open).isChecked)
    }
}

/*
 * Checks the account screen against the user held in the app's top-level globals. The test checks
 * that the fields show that user and that the privacy row opens SettingTosActivity with the
 * privacy page address. It also checks that confirming sign-out opens LoginActivity, finishes the
 * screen and clears the saved session.
 */
package com.github.kr328.clash

import android.app.AlertDialog
import android.widget.LinearLayout
import android.widget.TextView
import com.baozi.o_sase.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountActivityTest {
    @Test
    fun accountShowsUserAndSignsOut() {
        // These globals are set before the activity is built, because the shown fields are
        // asserted to equal them.
        uid = 9; email = "13600000009"; name = "用户0009"; last_name = "0009"; access_token = "t9"
        val account = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        assertEquals("13600000009", account.findViewById<TextView>(R.id.tv_email).text.toString())
        assertEquals("用户0009", account.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("0009", account.findViewById<TextView>(R.id.tv_last_name).text.toString())
        account.findViewById<LinearLayout>(R.id.ll_privacy).performClick()
        assertEquals(SettingTosActivity::class.java.name, nextStarted().component!!.className)
        assertEquals("https://www.app.example/terms/privacy.html", web_url)

        account.findViewById<LinearLayout>(R.id.ll_logout).performClick()
        // Sign-out only happens after the dialog's positive button is pressed. press also idles
        // the main looper so the click's work runs before the checks.
        nextDialog().press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(account.isFinishing)
        val prefs = account.getSharedPreferences("o_sase_app", 0)
        assertEquals(0, prefs.getInt("uid", -1))
        // Sign-out leaves cleared entries rather than removing them: uid reads 0, not the -1
        // default, and the token reads as empty, not null.
        assertEquals("", prefs.getString("access_token", null))
        assertEquals(0, uid)
    }
}

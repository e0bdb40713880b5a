/*
 * Exercises PasswordActivity's change button. First come the local checks on the current and new
 * password fields, each reported by a toast before any request. Then comes a server round trip for
 * an account registered under login_number. The button comes back enabled once a request finishes,
 * so every server step waits for that before reading the latest toast. A final test only requires
 * that a reply without a code still re-enables the button.
 */
package com.github.kr328.clash

import android.widget.Button
import android.widget.EditText
import com.baozi.o_sase.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class PasswordActivityTest {
    @Before
    fun start() = StandIn.start()

    @Test
    fun changePasswordChecksThenShowsServerMessage() {
        val screen = Robolectric.buildActivity(PasswordActivity::class.java).setup().get()
        val current = screen.findViewById<EditText>(R.id.password)
        val next = screen.findViewById<EditText>(R.id.password2)
        val button = screen.findViewById<Button>(R.id.fixed_button)
        // With both fields empty, the current-password tip comes first; the new-password tip
        // follows once the current one is filled.
        button.performClick()
        assertEquals(screen.getString(R.string.zachary_register5_currect_tips), ShadowToast.getTextOfLatestToast())
        current.setText("secret4")
        button.performClick()
        assertEquals(screen.getString(R.string.zachary_register5_new_tips), ShadowToast.getTextOfLatestToast())
        next.setText("secret4")
        button.performClick()
        // Equal old and new passwords are refused locally. login_number is not set yet, so this
        // check cannot depend on the server.
        assertEquals(screen.getString(R.string.zachary_register5_same_tips), ShadowToast.getTextOfLatestToast())

        // registered returns the phone, which becomes the account this screen changes.
        login_number = registered("13600000004", "secret4")
        next.setText("secret5")
        button.performClick()
        waitFor("the button back") { button.isEnabled }
        assertEquals("密码验证成功", ShadowToast.getTextOfLatestToast())
        // The new password is kept: the old one is refused now and the new one is taken.
        next.setText("secret6")
        button.performClick()
        waitFor("the button back") { button.isEnabled }
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast())
        current.setText("secret5")
        button.performClick()
        waitFor("the button back") { button.isEnabled }
        assertEquals("密码验证成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun changePasswordComesBackFromAReplyWithoutCode() {
        // An empty login_number leads to a reply with no code; the button must still be enabled
        // again afterwards.
        login_number = ""
        val screen = Robolectric.buildActivity(PasswordActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.password).setText("secret6")
        screen.findViewById<EditText>(R.id.password2).setText("secret7")
        val button = screen.findViewById<Button>(R.id.fixed_button)
        button.performClick()
        waitFor("the button back") { button.isEnabled }
    }
}

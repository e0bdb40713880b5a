/*
 * Drives LoginActivity under Robolectric by typing an account and password into its two fields and
 * clicking its login button, then checks what follows. A successful sign-in starts
 * Zachary_MainActivity, finishes the login screen and writes uid, email and access_token into the
 * o_sase_app preferences. A refused sign-in shows the server's toast and leaves the screen open. A
 * failed sign-in shows an error dialog, and its buttons decide whether the button comes back. The
 * activity is built in a field initializer, so each test gets its own newly set-up screen.
 */
package com.github.kr328.clash

import android.app.AlertDialog
import android.widget.Button
import android.widget.EditText
import com.baozi.o_sase.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    private val button = login.findViewById<Button>(R.id.btn_login)

    private fun signIn(account: String, password: String) {
        login.findViewById<EditText>(R.id.et_email).setText(account)
        login.findViewById<EditText>(R.id.et_password).setText(password)
        button.performClick()
    }

    @Test
    fun signInStoresSessionAndOpensMainScreen() {
        // The password mixes +, &, = and %, which have special meaning in URL and form encoding;
        // signing in with the same string checks that it is passed through as typed.
        val phone = registered("13900000001", "se+cr&t=1%")
        signIn(phone, "se+cr&t=1%")
        assertEquals(Zachary_MainActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(login.isFinishing)
        val prefs = login.getSharedPreferences("o_sase_app", 0)
        assertTrue(prefs.getInt("uid", 0) > 0)
        assertEquals(phone, prefs.getString("email", null))
        assertEquals(access_token, prefs.getString("access_token", null))
        assertEquals(phone, login_number)
    }

    @Test
    fun refusedSignInShowsServerMessage() {
        val phone = registered("13900000002", "secret2")
        signIn(phone, "wrong-password")
        // The click only starts the request; the test waits until the button is enabled again
        // before it reads the toast.
        waitFor("the button back") { button.isEnabled }
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
    }

    @Test
    fun failedSignInOffersRetry() {
        registered("13900000003", "secret3")
        signIn("", "secret3")
        val error = nextDialog()
        assertEquals("错误", shadowOf(error).title)
        error.press(AlertDialog.BUTTON_POSITIVE)
        // After the positive button the login button stays disabled, so that choice does not end
        // the attempt; only the negative button of the dialog that follows re-enables it.
        assertFalse(button.isEnabled)
        nextDialog(error).press(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(button.isEnabled)
    }
}

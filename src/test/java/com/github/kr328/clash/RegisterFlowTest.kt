/*
 * Walks the sign-up and reset flows from LoginActivity's links through PhoneActivity to
 * CodeActivity. It takes the intent each screen starts and builds the next screen from it. The
 * code entered comes from smsCode(phone), so a test can enter the right code or a wrong one.
 * Accounts.check then confirms the stored password. CodeActivity's own field checks run before any
 * request and are tested separately.
 */
package com.github.kr328.clash

import android.app.AlertDialog
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.baozi.o_sase.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.Accounts
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class RegisterFlowTest {
    @Before
    fun start() = StandIn.start()

    /** The sign-in link [link] opens the phone screen, which sends the code to [phone]. */
    private fun requestCode(link: Int, phone: String): CodeActivity {
        Robolectric.buildActivity(LoginActivity::class.java).setup().get().findViewById<TextView>(link).performClick()
        val phoneIntent = nextStarted()
        val screen = Robolectric.buildActivity(PhoneActivity::class.java, phoneIntent).setup().get()
        screen.findViewById<EditText>(R.id.et_phone).setText(phone)
        screen.findViewById<Button>(R.id.btn_send).performClick()
        val codeIntent = nextStarted()
        assertEquals(CodeActivity::class.java.name, codeIntent.component!!.className)
        // After sending, the phone is kept in mobile, which the code screen reads.
        assertEquals(phone, mobile)
        return Robolectric.buildActivity(CodeActivity::class.java, codeIntent).setup().get()
    }

    private fun CodeActivity.verify(code: String, password: String, again: String = password) {
        val boxes = listOf(R.id.et_code_1, R.id.et_code_2, R.id.et_code_3, R.id.et_code_4, R.id.et_code_5, R.id.et_code_6)
        // drop(i).take(1) puts one character in each box, so a shorter code leaves the last boxes
        // empty; "12345" leaves the sixth box blank.
        boxes.forEachIndexed { i, id -> findViewById<EditText>(id).setText(code.drop(i).take(1)) }
        findViewById<EditText>(R.id.et_password_1).setText(password)
        findViewById<EditText>(R.id.et_password_2).setText(again)
        findViewById<Button>(R.id.verify_button).performClick()
    }

    private fun CodeActivity.toast(): String {
        // The verify button comes back enabled once the request ends, so the toast is read only
        // after that.
        waitFor("the button back") { findViewById<Button>(R.id.verify_button).isEnabled }
        return ShadowToast.getTextOfLatestToast().toString()
    }

    @Test
    fun registerWithSmsCode() {
        val code = requestCode(R.id.tv_to_register, "13700000001")
        assertTrue(code.findViewById<TextView>(R.id.tv_code_desc).text.endsWith("13700000001"))
        code.verify(smsCode("13700000001"), "newpass1")
        val done = nextDialog()
        assertEquals("注册成功", shadowOf(done).title)
        done.press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
        // A finished registration leaves login_mode at "1".
        assertEquals("1", login_mode)
        assertNotNull(Accounts.check("13700000001", "newpass1"))
    }

    @Test
    fun resetTakesOnlyTheIssuedCodeOnce() {
        registered("13700000002", "oldpass2")
        val code = requestCode(R.id.tv_to_reset, "13700000002")
        val sent = smsCode("13700000002")
        // Picks a code different from the one sent: "111111" if the sent code happens to be
        // "000000", else "000000".
        code.verify(if (sent == "000000") "111111" else "000000", "newpass2")
        assertEquals("验证码错误或已失效", code.toast())
        code.verify(sent, "newpass2")
        val done = nextDialog()
        assertEquals("修改成功", shadowOf(done).title)
        assertNotNull(Accounts.check("13700000002", "newpass2"))
        // Entering the accepted code a second time is refused, because each code works once.
        code.verify(sent, "newpass3")
        assertEquals("验证码错误或已失效", code.toast())
    }

    @Test
    fun codeScreenChecksItsFieldsFirst() {
        mobile = "13700000003"
        // mobile is set directly, so the screen is built without the phone screen's intent.
        val code = Robolectric.buildActivity(CodeActivity::class.java).setup().get()
        // The checks run in order: code length 6, then a password of at least 6 characters
        // ("short" has 5), then matching passwords. Since none sends a request, the button stays
        // enabled.
        code.verify("12345", "secret")
        assertEquals("请输入6位验证码", ShadowToast.getTextOfLatestToast())
        code.verify("123456", "short")
        assertEquals("请输入6位以上密码", ShadowToast.getTextOfLatestToast())
        code.verify("123456", "secret1", "secret2")
        assertEquals("两次密码不相同，请检查", ShadowToast.getTextOfLatestToast())
        assertTrue(code.findViewById<Button>(R.id.verify_button).isEnabled)
    }
}

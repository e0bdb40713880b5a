/*
 * Sets up the window bars from the theme before loading the layout. Clicks go to onClick, which
 * either starts a sign-in or sets the mode globals before it opens the phone screen. UserLogin
 * hands the request to LoginRunnable on a new thread. That runnable parses the reply with
 * streamToJson and posts its outcome back to this activity.
 */
package com.github.kr328.clash

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.baozi.o_sase.R
import com.github.kr328.clash.common.compat.setAllowForceDarkCompat
import com.github.kr328.clash.common.compat.setLightNavigationBarCompat
import com.github.kr328.clash.common.compat.setLightStatusBarsCompat
import com.github.kr328.clash.common.compat.setSystemBarsTranslucentCompat
import com.github.kr328.clash.design.util.resolveThemedBoolean
import com.github.kr328.clash.design.util.resolveThemedColor
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import org.json.JSONObject

/**
 * Sign-in with email and password. The register and reset links open the phone screen in
 * login_mode "0" and "2".
 */
class LoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Force dark is turned off, so the colours resolved from the theme are shown as given.
        window.setAllowForceDarkCompat(false)
        window.setSystemBarsTranslucentCompat(true)
        window.statusBarColor = resolveThemedColor(android.R.attr.statusBarColor)
        window.navigationBarColor = resolveThemedColor(android.R.attr.navigationBarColor)
        // Light status-bar icons are set only from API 23 and light navigation-bar icons only from
        // API 27.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            window.setLightStatusBarsCompat(resolveThemedBoolean(android.R.attr.windowLightStatusBar))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
            window.setLightNavigationBarCompat(resolveThemedBoolean(android.R.attr.windowLightNavigationBar))
        setContentView(R.layout.activity_login)
    }

    fun onClick(v: View?) {
        // A null view or any other id does nothing.
        when (v?.id) {
            R.id.btn_login -> UserLogin()
            R.id.tv_to_register -> {
                // Both globals are set before the phone screen starts.
                login_mode = "0"
                isfixpwd = "0"
                startActivity(Intent(this, PhoneActivity::class.java))
            }
            R.id.tv_to_reset -> {
                login_mode = "2"
                isfixpwd = "1"
                startActivity(Intent(this, PhoneActivity::class.java))
            }
        }
    }

    /** Sends the sign-in off the UI thread; the button stays disabled until the reply is handled. */
    fun UserLogin() {
        val btnLogin = findViewById<Button>(R.id.btn_login)
        // Disabling the button stops a second tap from starting another sign-in thread; the
        // refusal and error runnables enable it again.
        btnLogin.isEnabled = false
        Thread(LoginRunnable(findViewById<EditText>(R.id.et_email),
            findViewById<EditText>(R.id.et_password), this, btnLogin)).start()
    }

    /**
     * Reads the whole stream as UTF-8. readLine drops the line breaks, so the lines are joined
     * directly, and the JSONObject constructor throws if the text is not an object.
     */
    fun streamToJson(it: InputStream): JSONObject {
        val reader = BufferedReader(InputStreamReader(it, "UTF-8"))
        val builder = StringBuilder()
        var line: String?
        while (reader.readLine().also { line = it } != null) {
            builder.append(line)
        }
        return JSONObject(builder.toString().trim { it <= ' ' })
    }
}

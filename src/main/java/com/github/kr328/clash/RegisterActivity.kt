/*
 * Shows the entry screen with a masked phone number and routes taps to LoginActivity. onCreate
 * styles the system bars from theme attributes, then fills the phone field from the shared mobile
 * value. onClick sets the shared login_mode flag before launching LoginActivity, and two of the
 * three launch routes first require the terms checkbox to be ticked. Ticking the checkbox also
 * swaps the smart-login background drawable.
 */
package com.github.kr328.clash

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.baozi.o_sase.R
import com.github.kr328.clash.common.compat.setAllowForceDarkCompat
import com.github.kr328.clash.common.compat.setLightNavigationBarCompat
import com.github.kr328.clash.common.compat.setLightStatusBarsCompat
import com.github.kr328.clash.common.compat.setSystemBarsTranslucentCompat
import com.github.kr328.clash.design.util.resolveThemedBoolean
import com.github.kr328.clash.design.util.resolveThemedColor

class RegisterActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        setAllowForceDarkCompat(window, false)
        setSystemBarsTranslucentCompat(window, true)
        window.statusBarColor = resolveThemedColor(android.R.attr.statusBarColor)
        window.navigationBarColor = resolveThemedColor(android.R.attr.navigationBarColor)
        // The light-icon flags are set only on API levels that support them: status bar from M,
        // navigation bar from O_MR1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setLightStatusBarsCompat(
                window,
                resolveThemedBoolean(android.R.attr.windowLightStatusBar)
            )
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setLightNavigationBarCompat(
                window,
                resolveThemedBoolean(android.R.attr.windowLightNavigationBar)
            )
        }

        val tv_phone = findViewById<TextView>(R.id.tv_phone)
        val tv_warnings = findViewById<TextView>(R.id.textView2)
        // Only an 11-character number is masked, keeping the first three and last four characters,
        // e.g. 13812345678 shows as 138****5678; any other length blanks both the phone and the
        // warning text.
        if (mobile.length == 11) {
            val mobile_pre : String = mobile.substring(0, 3);
            val mobile_suf : String = mobile.substring(7);
            tv_phone.text = mobile_pre + "****" + mobile_suf;
        } else {
            tv_phone.text = "";
            tv_warnings.text = "";
        }
    }
    /**
     * Dispatches on the tapped view's id; a null view or an unknown id does nothing. The checkbox
     * and intent are looked up again on every tap.
     */
    fun onClick(v: View?) {
        val checkBox_tos : CheckBox = findViewById<CheckBox>(R.id.cb_tos)
        val intent : Intent = Intent(this, LoginActivity::class.java)

        when (v?.id) {
            // Unlike the other launch routes, this one does not check the terms checkbox.
            R.id.registerbutton -> {
                login_mode = "0"
                Log.v("debugLog", "login_mode:0")
                startActivity(intent)
            }
            R.id.loginbutton -> {
                if (checkBox_tos.isChecked()) {
                    login_mode = "1"
                    Log.v("debugLog", "login_mode:1")
                    startActivity(intent);
                }
            }
            R.id.tv_reg -> {
                if (checkBox_tos.isChecked()) {
                    login_mode = "0"
                    Log.v("debugLog", "login_mode:1")
                    startActivity(intent);
                }
            }
            R.id.textViewForget -> {

            }
            // The white text colour is set only when ticked and is not reset when unticked.
            R.id.cb_tos -> {
                val ll_smart_login = findViewById<LinearLayout>(R.id.ll_smart_login)
                val loginbutton = findViewById<Button>(R.id.loginbutton)
                if (checkBox_tos.isChecked()) {
                    ll_smart_login.background = getDrawable(R.drawable.speed_button_on)
                    loginbutton.setTextColor(Color.WHITE)
                } else {
                    ll_smart_login.background = getDrawable(R.drawable.speed_button_off)
                }
            }
        }
    }
}

/*
 * Requests a verification code for a phone number and opens the code-entry screen on success.
 * onCreate styles the system bars, sets the texts according to login_mode, shows or hides the
 * addPSWD view according to isfixpwd, and switches the send area's background as the phone field's
 * length changes. onClick checks the number and posts the request on a background thread.
 * PhoneResultRunnable then handles the parsed reply on the UI thread, and a successful reply also
 * stores the number in the top-level mobile.
 */
package com.github.kr328.clash

import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.baozi.o_sase.R
import com.github.kr328.clash.common.compat.setAllowForceDarkCompat
import com.github.kr328.clash.common.compat.setLightNavigationBarCompat
import com.github.kr328.clash.common.compat.setLightStatusBarsCompat
import com.github.kr328.clash.common.compat.setSystemBarsTranslucentCompat
import com.github.kr328.clash.design.util.resolveThemedBoolean
import com.github.kr328.clash.design.util.resolveThemedColor
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

class PhoneActivity : AppCompatActivity() {

    fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_send -> {
                val et_phone = findViewById<EditText>(R.id.et_phone)
                val btnSend = findViewById<Button>(R.id.btn_send)
                // login_mode "0" sends type register; any other value, including the "2" that
                // onCreate titles as password recovery, sends reset.
                var type = ""
                if (login_mode == "0") {
                    type = "register"
                } else {
                    type = "reset"
                }
                 // Only the length is checked, so any 11 characters pass; a 10-character entry
                 // gets a toast and no request.
                 if (et_phone.text.toString().length != 11) {
                    Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show()
                } else {

                    // 直接执行获取验证码操作
                    Thread {
                        try {
                            val requestBuilder = PostRequest("https://api.vpn-service.example/get_verification_code")

                                .addHeader("Authorization", "Bearer $bearer_token")
                                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                                .addParam("phone_number", et_phone.text.toString())
                                .addParam("type", type)
                                .setJsonRequest(false)
                            val response = requestBuilder.execute()
                            // Parsed with the same joining and trimming as PasswordActivity; a
                            // body that isn't JSON throws into the catch block.
                            val tipJson = streamToJson(response.getInputStream())
                            // A reply without a code field queues no runnable, so the user sees no
                            // message.
                            if (tipJson.has("code")) {
                                val tipCode = tipJson.getInt("code")
                                if (tipCode == 200) {
                                    // mobile is set before the success runnable is queued, so the
                                    // number is already stored when that runnable starts
                                    // CodeActivity.
                                    mobile = et_phone.text.toString()
                                    this.runOnUiThread(PhoneResultRunnable(this, tipJson.getString("msg"), btnSend, 0))
                                } else {
                                    this.runOnUiThread(PhoneResultRunnable(this, tipJson.getString("msg"), btnSend, 1))
                                }
                            }
                        } catch (e: Exception) {
                            // Every exception, network or parsing, becomes the network-failure
                            // toast with outcome 1.
                            println(e)
                            this.runOnUiThread(PhoneResultRunnable(
                                this,
                                resources.getString(R.string.network_connect_failed),
                                btnSend, 1
                            ))
                        }
                    }.start()

                }
            }
            R.id.iv_back -> {
                finish()
            }
            else -> {
            }
        }
    }
    @Throws(JSONException::class, IOException::class)
    fun streamToJson(inputStream: InputStream?): JSONObject {
        // Lines are joined without separators and characters at or below space are trimmed from
        // both ends; an empty body makes JSONObject throw JSONException.
        val br = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
        val builder = StringBuilder()
        var line: String?
        while (br.readLine().also { line = it } != null) {
            builder.append(line)
        }
        return JSONObject(builder.toString().trim { it <= ' ' })
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Apply window flags/colors for consistent GUI before content is set
        window.setAllowForceDarkCompat(false)
        window.setSystemBarsTranslucentCompat(true)
        window.statusBarColor = resolveThemedColor(android.R.attr.statusBarColor)
        window.navigationBarColor = resolveThemedColor(android.R.attr.navigationBarColor)
        // Light status-bar icons are requested from API 23 and a light navigation bar from API 27,
        // each from the theme's boolean attribute; lower levels keep the window defaults.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.setLightStatusBarsCompat(
                resolveThemedBoolean(android.R.attr.windowLightStatusBar))
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            window.setLightNavigationBarCompat(
                resolveThemedBoolean(android.R.attr.windowLightNavigationBar))
        }

        setContentView(R.layout.activity_phone)
        val addpsw = findViewById<TextView>(R.id.addPSWD)
        // isfixpwd "0" hides the addPSWD view; any other value shows it.
        if (isfixpwd == "0") {
            addpsw.visibility = View.GONE
        }else{
            addpsw.visibility = View.VISIBLE
        }
        val tv_phone_title = findViewById<TextView>(R.id.tv_phone_title)
        val tv_phone_desc = findViewById<TextView>(R.id.tv_phone_desc)
        val et_phone = findViewById<EditText>(R.id.et_phone)
        val llSend = findViewById<LinearLayout>(R.id.ll_send)
        // Only mode "2" gets the recovery title; every other mode gets the registration title and
        // has the description replaced too.
        if (login_mode == "2") {
            tv_phone_title.text =  "找回密码"
        } else{
            tv_phone_title.text = "注册账号"
            tv_phone_desc.text = "使用手机号码注册作为VeryKuai账号"
        }
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Reads the field itself rather than s. The background is "on" only at exactly 11
                // characters, the same length onClick accepts, so the visual state matches whether
                // a tap will send.
                if (et_phone.getText().length == 11) {
                    llSend.background = getDrawable(R.drawable.speed_button_on)
                } else {
                    llSend.background = getDrawable(R.drawable.speed_button_off)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }
}

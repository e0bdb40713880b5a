/*
 * Handles the password-change screen. onCreate styles the system bars and inflates the layout.
 * onClick checks the two password fields, disables the submit button and sends a form request on a
 * background thread. streamToJson parses the reply, and a PasswordResultRunnable on the main
 * thread shows the server's message and re-enables the button. The back control finishes the
 * activity, and the username comes from the top-level login_number.
 */
package com.github.kr328.clash

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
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

class PasswordActivity : AppCompatActivity() {

    /**
     * Dispatches on the clicked view's id; a null view, or any id other than the submit button and
     * the back arrow, does nothing.
     */
    fun onClick(view: View?) {
        when (view?.id) {
            R.id.fixed_button -> {
                val btn = findViewById<Button>(R.id.fixed_button)
                val pw1View = findViewById<EditText>(R.id.password)
                val pw2View = findViewById<EditText>(R.id.password2)

                // 先校验输入，不直接提交网络
                if (pw1View.text.toString().isEmpty()) {
                    // Each failed check shows one toast and returns before the button is disabled,
                    // so only input that passes every check is sent. For example, a current and
                    // new password both equal to "abc" pass both empty checks and stop at the
                    // equality check.
                    Toast.makeText(this, resources.getString(R.string.zachary_register5_currect_tips), Toast.LENGTH_SHORT).show()
                    return
                }
                if (pw2View.text.toString().isEmpty()) {
                    Toast.makeText(this, resources.getString(R.string.zachary_register5_new_tips), Toast.LENGTH_SHORT).show()
                    return
                }
                if (pw2View.text.toString() == pw1View.text.toString()) {
                    Toast.makeText(this, resources.getString(R.string.zachary_register5_same_tips), Toast.LENGTH_SHORT).show()
                    return
                }

                // 校验通过后禁用按钮，避免重复提交
                btn.isEnabled = false
                // The request blocks, so it runs off the main thread; every path inside ends in
                // runOnUiThread because toasts and the button may only be touched on the UI
                // thread.
                Thread { // 提交修改密码请求
                    try {
                        val requestBuilder = PostRequest("https://api.vpn-service.example/token/login")
                            .addHeader("accept", "application/json")
                            .addHeader("Content-Type", "application/x-www-form-urlencoded")
                            .addParam("password", pw1View.text.toString())
                            .addParam("new_password", pw2View.text.toString())
                            .addParam("username", login_number)
                            .setJsonRequest(false)
                        val response = requestBuilder.execute()
                        println("修改密码" + response.content)
                        val tipJson = streamToJson(response.inputStream)
                        // Code 200 maps to outcome 0 and any other code to outcome 1. A reply
                        // without code also gets outcome 1 and uses optString, which gives an
                        // empty message instead of throwing when msg is absent.
                        if (tipJson.has("code")) {
                            val tipCode = tipJson.getInt("code")
                            if (tipCode == 200) {
                                this.runOnUiThread(PasswordResultRunnable(btn, this, tipJson.getString("msg"), 0))
                            } else {
                                this.runOnUiThread(PasswordResultRunnable(btn, this, tipJson.getString("msg"), 1))
                            }
                        } else {
                            this.runOnUiThread(PasswordResultRunnable(btn, this, tipJson.optString("msg"), 1))
                        }
                    } catch (e: Exception) {
                        // Any exception, including a JSONException from a body that isn't JSON,
                        // still re-enables the button and shows the network-failure message.
                        println(e)
                        // 发生异常，恢复按钮并提示
                        this.runOnUiThread(PasswordResultRunnable(
                            btn,
                            this,
                            resources.getString(R.string.network_connect_failed),
                            1
                        ))
                    }
                }.start()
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
        // Joins lines with no separator, so a body of "{\"code\":200,\n\"msg\":\"ok\"}\n" becomes
        // {"code":200,"msg":"ok"}. Leading and trailing characters at or below space are trimmed,
        // and an empty body makes JSONObject throw JSONException.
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

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.setLightStatusBarsCompat(
                resolveThemedBoolean(android.R.attr.windowLightStatusBar))
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {

            window.setLightNavigationBarCompat(
                resolveThemedBoolean(android.R.attr.windowLightNavigationBar))
        }
        setContentView(R.layout.activity_password)
    }
}

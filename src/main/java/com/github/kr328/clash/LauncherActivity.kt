/*
 * Boots the app. It styles the system bars, loads a raw config template into the shared `data`
 * string and starts a local NanoHTTPD server that returns that template with request parameters
 * filled in. It then loads the version, language and saved user into shared fields and asks a
 * remote app-info endpoint whether a newer release exists. A background thread picks the next
 * screen: the update prompt, a sign-in with the saved user, or LoginActivity. `data` must be
 * filled before requests arrive, since serve reads it on each one.
 */
package com.github.kr328.clash

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import com.baozi.o_sase.R
import com.github.kr328.clash.common.compat.setAllowForceDarkCompat
import com.github.kr328.clash.common.compat.setLightNavigationBarCompat
import com.github.kr328.clash.common.compat.setLightStatusBarsCompat
import com.github.kr328.clash.common.compat.setSystemBarsTranslucentCompat
import com.github.kr328.clash.design.util.resolveThemedBoolean
import com.github.kr328.clash.design.util.resolveThemedColor
import fi.iki.elonen.NanoHTTPD
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

class LauncherActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher)

        setAllowForceDarkCompat(window, false)
        setSystemBarsTranslucentCompat(window, true)
        window.statusBarColor = resolveThemedColor(
                this@LauncherActivity, android.R.attr.statusBarColor
        )
        window.navigationBarColor = resolveThemedColor(
                this@LauncherActivity, android.R.attr.navigationBarColor
        )
        // Light status bars need API 23 (M) and light navigation bars need API 27 (O_MR1). On
        // older releases these theme flags are not applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setLightStatusBarsCompat(
                    window,
                    resolveThemedBoolean(this@LauncherActivity, android.R.attr.windowLightStatusBar)
            )
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setLightNavigationBarCompat(
                    window,
                    resolveThemedBoolean(this@LauncherActivity, android.R.attr.windowLightNavigationBar)
            )
        }
        val logo = Uri.parse("android.resource://${packageName}/${R.drawable.logo}")

        // The raw resource is copied in 4 KB chunks until read returns -1, then decoded with the
        // platform default charset by toString. The result stays in `data` as the template served
        // by EnsignVpnServer.
        val inputStream: InputStream = resources.openRawResource(R.raw.ensign_config)
        val bos = ByteArrayOutputStream()
        val buf = ByteArray(4096)
        while (true) {
            val read = inputStream.read(buf)
            if (read == -1) break
            bos.write(buf, 0, read)
        }
        data = bos.toString()
        inputStream.close()
        bos.close()
        Log.v("debugLog", "data lines：${data.lines().size}")

        // Each EnsignVpnServer constructor binds and starts on the port currently in local_port,
        // and start throws when that port cannot be bound. Each catch therefore moves local_port
        // to the next candidate and retries. If the last candidate also fails, only a log line is
        // written, no server runs, and local_port keeps the last value tried.
        try {
            EnsignVpnServer()
        } catch (e: Exception) {
            local_port = 2717

            try {
                EnsignVpnServer()
            } catch (e: Exception) {
                local_port = 20117

                try {
                    EnsignVpnServer()
                } catch (e: Exception) {
                    local_port = 27001

                    try {
                        EnsignVpnServer()
                    } catch (e: Exception) {
                        local_port = 11702

                        try {
                            EnsignVpnServer()
                        } catch (e: Exception) {
                            local_port = 28007

                            try {
                                EnsignVpnServer()
                            } catch (e: Exception) {
                                local_port = 17107
                                try {
                                    EnsignVpnServer()
                                } catch (e: Exception) {
                                    local_port = 8717
                                    try {
                                        EnsignVpnServer()
                                    } catch (e: Exception) {
                                        Log.v("debugLog", "EnsignVpnServer:Exception${e.message}")
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        Log.v("debugLog", "local_port：$local_port")

        // os_ver stays 0 if the package lookup fails; it is only logged.
        var os_ver = 0
        val pkInfo: PackageInfo
        try {
            pkInfo = packageManager.getPackageInfo(packageName, 0)
            os_ver = pkInfo.versionCode
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.v("debugLog", "os ver：$os_ver")

        // versionName falls back to an empty string when the package cannot be found.
        val versionName: String = try {
            packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
        Log.v("debugLog", "app ver：${versionName}")

        val language = resources.configuration.locale.language
        // Any language code containing "zh" selects CN. Every other locale, including an empty
        // language, selects EN.
        if (language.contains("zh")) lang = "CN" else lang = "EN"
        Log.v("debugLog", "app lang：${lang}")

        val currentUser: SharedPreferences =
            getSharedPreferences("o_sase_app", Context.MODE_PRIVATE)
        // Stored values are read in order into shared fields, and missing keys give 0 or ""
        // (auto_open_game defaults to "0"). If a key holds a value of another type, its getter
        // throws, and the catch leaves the remaining fields as they were. A uid of 0 later means
        // no saved user.
        try {
            uid = currentUser.getInt("uid", 0)
            name = "${currentUser.getString("name", "")}"
            last_name = "${currentUser.getString("last_name", "")}"
            first_name = "${currentUser.getString("first_name", "")}"
            email = "${currentUser.getString("email", "")}"
            access_token = "${currentUser.getString("access_token", "")}"
            access_token_ttl = currentUser.getInt("access_token_ttl", 0)
            organize_id = currentUser.getInt("organize_id", 0)
            organize_name = "${currentUser.getString("organize_name", "")}"
            is_remember = "${currentUser.getString("is_remember", "")}"
            auto_open_game = "${currentUser.getString("auto_open_game", "0")}"

        } catch (e: Exception) {
            e.message?.let { Log.v("debugLog", it) };
        }
        restoreGameChoices(this)
        // Network work runs off the main thread. The update prompt is posted back with
        // runOnUiThread, while sign-in runs on its own thread.
        Thread {
            try {
                val website = "https://api.service.example/"
                        .plus("app/common/app-info?platform=android")

                val connection = URL(website).openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.connectTimeout = 5000
                connection.connect()
                if (connection.responseCode == 200) {
                    val obj = streamToJson(connection.inputStream)
                    Log.v("debugLog", "GetUserInfo:$obj")
                    // The body must be a JSON object whose "code" is "0" and whose "data" holds
                    // version, update_info and download_link. A missing key throws JSONException
                    // and lands in the catch below, which falls back to sign-in or login.
                    if (obj.getString("code").toString() == "0") {

                        val conf = obj.getJSONObject("data")

                        val cur_version = "1.2.6"
                        val new_version = conf.getString("version")
                        update_info = conf.getString("update_info")
                        download_link = conf.getString("download_link")

                        // compared part by part as numbers, so 1.2.10 is newer than 1.2.6
                        val padded = { version: String -> version.split(".").joinToString(".") { it.padStart(9, '0') } }
                        // Example: 1.2.6 pads to 000000001.000000002.000000006 and 1.2.10 to
                        // 000000001.000000002.000000010, so the string comparison is true and the
                        // update prompt takes precedence over sign-in and login.
                        if (padded(cur_version) < padded(new_version)) {
                            runOnUiThread(UpdatePrompt(this@LauncherActivity))
                        } else if (uid > 0) {
                            val loginThread = Thread(StoredUserSignIn(this@LauncherActivity))
                            loginThread.start()
                        } else {
                            startActivity(
                                Intent(
                                    this@LauncherActivity,
                                    LoginActivity::class.java
                                )
                            )
                        }

                    } else throw IOException("app-info code " + obj.getString("code"))
                } else throw IOException("app-info HTTP " + connection.responseCode)
                connection.disconnect()

            } catch (e: java.lang.Exception) {
                // Without app-info the launcher goes on as it does when there is no update.
                if (uid > 0) Thread(StoredUserSignIn(this@LauncherActivity)).start()
                else startActivity(Intent(this@LauncherActivity, LoginActivity::class.java))
            }
        }.start()
    }

    /**
     * Returning true consumes the back key, so pressing back on the launcher does nothing. Other
     * keys get the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Reads the stream as UTF-8 line by line and joins the lines without separators. It then trims
     * leading and trailing characters up to U+0020 before parsing, and throws JSONException if the
     * text is not a JSON object.
     */
    fun streamToJson(inputStream: InputStream): JSONObject {
        val results = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
        val builder = StringBuilder()
        var line: String?
        while (results.readLine().also { line = it } != null) {
            builder.append(line)
        }
        return JSONObject(builder.toString().trim { it <= ' ' })
    }

    /**
     * local_port is read when the constructor runs, so the caller must set it before each attempt.
     */
    class EnsignVpnServer : NanoHTTPD(local_port) {

        /**
         * NanoHTTPD calls serve on its own worker threads for every request, whatever the path or
         * method.
         */
        override fun serve(session: IHTTPSession): Response {
            val status = Response.Status.OK

            val parms: Map<String, String?> = session.parms
            var msg = ""

            // Only requests carrying a "type" parameter get the filled template. Any other request
            // gets an empty body with status 200.
            if (parms["type"] != null) {

                Log.v("debugLog", "data：${data.length}")
                Log.v("debugLog", "proxy：${parms["proxy"]}")

                // Each placeholder is replaced wherever it appears. An absent parameter is written
                // as the text "null", because the string template turns null into "null". {rules}
                // comes from the shared select_rules.
                msg = data
                        .replace("{type}", "${parms["type"]}")
                        .replace("{server}", "${parms["server"]}")
                        .replace("{port}", "${parms["port"]}")
                        .replace("{password}", "${parms["password"]}")
                        .replace("{rules}", select_rules)

            }
            var response: Response
            try {
                response = newFixedLengthResponse(
                        status, "text/html",
                        msg
                )
            } catch (e: Exception) {
                // If building the response fails, a fixed short body is returned so the client
                // still gets a 200.
                Log.v("debugLog", "newFixedLengthResponse:Exception${e.message}")
                response = newFixedLengthResponse(
                        status, "text/html",
                        "111"
                )
            }
            return response
        }

        /**
         * start(5000, false) uses a 5-second socket read timeout and non-daemon threads. It throws
         * IOException when the port is taken, which drives the port fallback in onCreate.
         */
        init {
            start(5000, false)
            Log.v(
                    "debugLog",
                    "\nRunning! Point your browsers to http://localhost:8080/ \n"
            )
        }
    }
}

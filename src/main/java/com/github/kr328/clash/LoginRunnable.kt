/*
 * Posts the email and password as a form to the sign-in endpoint from a worker thread. On code "0"
 * it copies the user fields into the globals and the prefs "o_sase_app", then opens the main
 * screen on the UI thread. A refusal shows the server's message. A status other than 200, or any
 * exception, shows the error dialog.
 */
package com.github.kr328.clash

import android.content.Context
import android.util.Log
import android.widget.Button
import android.widget.EditText
import java.io.BufferedWriter
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

internal class LoginRunnable(private val input_email: EditText, private val input_passwd: EditText, private val activity: LoginActivity, private val loginButton: Button
) : Runnable {

    override fun run() {
        try {
            //API地址登录
            var actionUrl ="https://api.gateway.example/"+"app/user/sign-in"
            val url =URL(actionUrl)

            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "POST" // optional default is GET
            connection.setConnectTimeout(5000)
            connection.doOutput = true
            // Leading and trailing spaces are dropped from both the email and the password.
            var emailText=input_email.text.toString().trim()
            var passwd=input_passwd.text.toString().trim()

            // URLEncoder escapes form separators, so a password of "a&b" is sent as "a%26b";
            // isRemember is always 1.
            val  strData="email="+URLEncoder.encode(emailText, "UTF-8")+"&password="+URLEncoder.encode(passwd, "UTF-8")+"&isRemember=1"

            val writer = BufferedWriter(OutputStreamWriter( connection.outputStream, "UTF-8"))
            writer.write(strData)
            // Closing the writer flushes the body before responseCode is read.
            writer.close()
            connection.connect()
            if (connection.responseCode == 200) {
                val   data = activity.streamToJson(connection.inputStream)
                // only the result code is logged, the response carries the access token
                Log.v("debugLog","UserLogin:" +data.optString("code"))
                // getString throws if "code" is missing, and the catch then shows the error
                // dialog.
                if (data.getString("code") == "0"){
                    //登录成功
                    var userJson=data.getJSONObject("data")

                     // Each getInt or getString throws on a missing field, which stops the copying
                     // before the prefs are written, although the globals already set keep their
                     // new values.
                     uid = userJson.getInt("id");
                    name = userJson.getString("name")
                    last_name = userJson.getString("last_name")
                    first_name = userJson.getString("first_name")
                    email = userJson.getString("email")
                    access_token = userJson.getString("access_token")
                    access_token_ttl = userJson.getInt("access_token_ttl")
                    organize_id = userJson.getInt("organize_id")
                    organize_name = userJson.getString("organize_name")
                    is_remember = userJson.getString("is_remember")



                    var sp = activity.getSharedPreferences("o_sase_app", Context.MODE_PRIVATE)
                    var edit = sp.edit();
                    edit.putInt("uid", uid)
                    edit.putString("name", name)
                    edit.putString("last_name", last_name)
                    edit.putString("first_name", first_name)
                    edit.putString("email", email)
                    edit.putString("access_token", access_token)
                    edit.putInt("access_token_ttl", access_token_ttl)
                    edit.putInt("organize_id", organize_id)
                    edit.putString("organize_name", organize_name)
                    edit.putString("is_remember", is_remember)
                    // commit writes synchronously, so the stored session is on disk before the
                    // main screen starts.
                    edit.commit();


                    // GetUserSubscribe and finish run on the UI thread because they start and
                    // close activities.
                    Thread(Runnable{
                        activity.runOnUiThread {
                            GetUserSubscribe(activity)
                            activity.finish()
                        }

                    }).start()

                }
                else{

                    // The server's message is shown as a toast, and the button is enabled again.
                    val msg = data.getString("message")
                    activity.runOnUiThread(LoginRefusedRunnable(activity, msg ,loginButton ))
                }

            }
            else{
                //API ERROR

                activity.runOnUiThread(LoginErrorRunnable(activity, loginButton))


            }

            connection.disconnect()

        } catch (e: Exception) {
            // Parse errors, timeouts and I/O failures all show the same dialog as a non-200 reply.
            activity.runOnUiThread(
                LoginErrorRunnable(
                    activity,
                    loginButton
                )
            )
            Log.v("debugLog","UserSendCode:Exception" +e.message)

        }
    }

}

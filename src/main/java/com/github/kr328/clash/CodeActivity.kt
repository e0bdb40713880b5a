/*
 * Collects a six-digit verification code and a new password, then registers an account or resets
 * its password over HTTP. onCreate styles the system bars, shows the phone number in the prompt
 * and adds text watchers that move focus through the six single-character code fields and restyle
 * the confirm area from the second password's length. onClick checks the inputs on the UI thread,
 * posts a form from a background thread, parses the JSON reply through streamToJson and goes back
 * to the UI thread to show a dialog or a toast. The password is sent as the string2MD5 hash of the
 * typed value with a fixed prefix, and the code reads login_mode and mobile and assigns token.
 */
package com.github.kr328.clash

import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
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
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import org.json.JSONObject

class CodeActivity : AppCompatActivity() {

   /**
    * Click handler that dispatches on the view id; a null view matches no branch and does nothing.
    */
   public fun onClick(v:View?){
       when(v?.id){
           R.id.verify_button->{
               val verifyButton=this.findViewById<Button>(R.id.verify_button)
               var input_code_1=this.findViewById<EditText>(R.id.et_code_1)
               var input_code_2=this.findViewById<EditText>(R.id.et_code_2)
               var input_code_3=this.findViewById<EditText>(R.id.et_code_3)
               var input_code_4=this.findViewById<EditText>(R.id.et_code_4)
               var input_code_5=this.findViewById<EditText>(R.id.et_code_5)
               var input_code_6=this.findViewById<EditText>(R.id.et_code_6)
               val input_passwd_1=this.findViewById<EditText>(R.id.et_password_1)
               val input_passwd_2=this.findViewById<EditText>(R.id.et_password_2)

               // The six fields are joined in order, so entering 1,2,3,4,5,6 gives "123456".
               var code=""+input_code_1.text+input_code_2.text+input_code_3.text+input_code_4.text+input_code_5.text+input_code_6.text

               // Only the combined length is checked, so "12","3","4","5","6","" also passes as
               // "123456".
               if(code.length!=6){
                   Toast.makeText(this, "请输入6位验证码", Toast.LENGTH_SHORT).show()
                   return
               }
               // Each password needs at least six characters, so a password of exactly six passes.
               if(input_passwd_1.text.toString().length<6||input_passwd_2.text.toString().length<6){
                   Toast.makeText(this, "请输入6位以上密码", Toast.LENGTH_SHORT).show()
                   return
               }
               if(input_passwd_1.text.toString()!=input_passwd_2.text.toString()){
                   Toast.makeText(this, "两次密码不相同，请检查", Toast.LENGTH_SHORT).show()
                   return
               }
               // The button is disabled before the thread starts so a second tap cannot send a
               // second request. Every failure path below enables it again, while the success path
               // leaves it disabled.
               verifyButton.setEnabled(false)
               var type="";
               // A login_mode of "0" selects the register endpoint, and any other value selects
               // reset.
               if(login_mode=="0"){
                   type="register"
               }
               else{
                   type="reset"
               }
               // The request runs off the main thread because Android throws
               // NetworkOnMainThreadException for network calls there. All UI changes go back
               // through runOnUiThread.
               Thread {
                   //注册
                   Log.v("debugLog","UserResetPwd " +user_email)
                   try {
                       // The mode becomes the last path segment, ending the URL in /register or
                       // /reset.
                       val url="https://api.accounts.example/v1/user/"+type
                       val connection = URL(url).openConnection() as HttpURLConnection
                       connection.requestMethod = "POST" // optional default is GET
                       // 3000 ms limits only the connect phase, and the read timeout keeps its
                       // default.
                       connection.setConnectTimeout(3000)
                       connection.setRequestProperty("uuid", "")
                       connection.doOutput = true
                       connection.connect()
                       // The server receives only the 32 hex digits of the hash of "reyo" plus the
                       // typed password.
                       var passwd=string2MD5("reyo"+input_passwd_1.text.toString())
                       var strData= "type=mobile&mobile="+mobile+"&password="+passwd+"&code="+code
                       // the password hash is masked in the log
                       Log.v("NAOMI","body:"+strData.replace(passwd, "***"))

                       // Closing the writer flushes the body. Reading responseCode afterwards
                       // completes the request and gets the status.
                       val writer = BufferedWriter(OutputStreamWriter(connection.outputStream, "UTF-8"))
                       writer.write(strData)
                       writer.close()
                       // Success needs two things: HTTP status 200 and a JSON "code" string of
                       // "200". A 200 response with any other code goes to the else branch and
                       // shows the server's message.
                       if(connection.responseCode==200){
                           val data = streamToJson(connection.inputStream)
                           if (data.getString("code") == "200"){
                               var msg=data.getString("message")
                               var userJson = data.getJSONObject("result")
                               // getString and getJSONObject throw JSONException when a key is
                               // missing. The catch below handles that with the generic network
                               // toast.
                               token=userJson.getString("token")
                               // passwd is overwritten with the plain typed text, so the dialog
                               // receives the entered password and not the hash.
                               passwd=input_passwd_1.text.toString()

                               runOnUiThread {
                                   if(login_mode=="0"){
                                       inputAlertDialogPasswd(this,1,"注册成功",passwd)
                                   }
                                   else{
                                       inputAlertDialogPasswd(this,1,"修改成功",passwd)

                                   }
                               }
                           }else{
                               var errorMsg=data.getString("message")
                               runOnUiThread {
                                   verifyButton.setEnabled(true)
                                   Toast.makeText(this, "" + errorMsg, Toast.LENGTH_SHORT).show()
                               }
                           }
                       }
                       else{
                           // A non-200 body is read from errorStream and expected to be JSON with
                           // a "message". A null stream or a non-JSON body throws and ends in the
                           // catch block.
                           var data = streamToJson(connection.errorStream)
                           var errorMsg=data.getString("message")
                           runOnUiThread {
                               verifyButton.setEnabled(true)
                               Toast.makeText(this, "" + errorMsg, Toast.LENGTH_SHORT).show()
                           }

                       }

                       // The connection is disconnected only when no exception was thrown before
                       // this point.
                       connection.disconnect()

                   } catch (e: Exception) {
                       // Any exception from connecting, writing or parsing shows a generic network
                       // error and enables the button again.
                       runOnUiThread {
                           verifyButton.setEnabled(true)
                           Toast.makeText(this, "请求网络异常", Toast.LENGTH_SHORT).show()
                       }
                       Log.v("debugLog","UserResetPwd:Exception" +e.message)
                       println(e.printStackTrace())
                   }
               }.start()


           }
           // The back icon closes the screen without sending anything.
           R.id.iv_back->{
               finish()
           }
       }
   }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Force dark is turned off so the theme colours resolved next are applied unchanged.
        window.setAllowForceDarkCompat(false)
        window.setSystemBarsTranslucentCompat(true)
        val background = resolveThemedColor(android.R.attr.statusBarColor)
        window.setStatusBarColor(background)
        window.setNavigationBarColor(resolveThemedColor(android.R.attr.navigationBarColor))

        // Light status bar icons are set only from API 23 (M), and light navigation bar icons only
        // from API 27 (O_MR1).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            window.setLightStatusBarsCompat(resolveThemedBoolean(android.R.attr.windowLightStatusBar))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
            window.setLightNavigationBarCompat(resolveThemedBoolean(android.R.attr.windowLightNavigationBar))
        setContentView(R.layout.activity_code)
        val  tv_tile = findViewById<TextView>(R.id.tv_code_desc)
        val tv_veryify = findViewById<LinearLayout>(R.id.ll_veryify)
        // The prompt always shows the number with a +86 prefix.
        tv_tile.setText("验证码已发送至 +86 "+mobile)
        var input_code_1=this.findViewById<EditText>(R.id.et_code_1)
        var input_code_2=this.findViewById<EditText>(R.id.et_code_2)
        var input_code_3=this.findViewById<EditText>(R.id.et_code_3)
        var input_code_4=this.findViewById<EditText>(R.id.et_code_4)
        var input_code_5=this.findViewById<EditText>(R.id.et_code_5)
        var input_code_6=this.findViewById<EditText>(R.id.et_code_6)
        val input_passwd_1=this.findViewById<EditText>(R.id.et_password_1)
        val input_passwd_2=this.findViewById<EditText>(R.id.et_password_2)

        // Each code field moves focus forward when it holds one character and back to the previous
        // field when emptied. The first field has no back target, and the sixth moves on to the
        // first password field.
        input_code_1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                android.util.Log.d("DASD","2");
                // onTextChanged runs after the text is replaced, so length is the new length.
                // Pasting "12" into a field leaves its length at 2, and focus stays where it is.
                if(input_code_1.text.length==1){
                    input_code_2.requestFocus()
                }else if(input_code_1.text.length==0){

                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        input_code_2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(input_code_2.text.length==1){
                    input_code_3.requestFocus()
                }
                if(input_code_2.text.length==0){
                    input_code_1.requestFocus()
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        input_code_3.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(input_code_3.text.length==1){
                    input_code_4.requestFocus()
                }
                if(input_code_3.text.length==0){
                    input_code_2.requestFocus()
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        input_code_4.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(input_code_4.text.length==1){
                    input_code_5.requestFocus()
                }
                if(input_code_4.text.length==0){
                    input_code_3.requestFocus()
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        input_code_5.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(input_code_5.text.length==1){
                    input_code_6.requestFocus()
                }
                if(input_code_5.text.length==0){
                    input_code_4.requestFocus()
                }

            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        input_code_6.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(input_code_6.text.length==1){
                    input_passwd_1.requestFocus()
                }
                if(input_code_6.text.length==0){
                    input_code_5.requestFocus()
                }

            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        // Only the second password is watched: six or more characters show the "on" drawable and
        // fewer show "off". This changes only the background, and onClick still does all the
        // checks.
        input_passwd_2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                android.util.Log.d("DASD","2");
                    if(input_passwd_2.text.length>5){
                        tv_veryify.setBackground( getDrawable(R.drawable.speed_button_on));
                    }else{
                        tv_veryify.setBackground( getDrawable(R.drawable.speed_button_off));
                    }

            }

            override fun afterTextChanged(s: Editable) {

            }
        })



    }

    /**
     * Reads the whole stream as UTF-8 and parses it as one JSON object.
     */
    public fun streamToJson(it: InputStream): JSONObject{
        val reader = BufferedReader(InputStreamReader(it, "UTF-8"))
        val builder = StringBuilder()
        var line : String?
        while(reader.readLine().also {line = it} != null){
            builder.append(line)
        }
        // Closing the reader also closes the stream it wraps.
        reader.close()
        // The trim removes spaces and control characters at both ends. JSONObject throws
        // JSONException when the text is not an object.
        return JSONObject(builder.toString().trim { it <= ' ' })
    }

    /**
     * Returns the lowercase hex MD5 of the input, always 32 characters, or an empty string if
     * hashing throws.
     */
    fun string2MD5(inStr: String): String {
        Log.e("NAOMI", "string2MD5: -------------------------")
        var md5: MessageDigest? = null
        return try {
            md5 = MessageDigest.getInstance("MD5")
            // Each char is narrowed to its low 8 bits. 'a' (0x61) stays 0x61, but a char above
            // 0xFF keeps only its low byte.
            val bytes = ByteArray(inStr.length)
            for (index in inStr.indices) {
                bytes[index] = inStr[index].toByte()
            }
            // MD5 always yields 16 bytes, which become 32 hex digits below.
            val md5Bytes: ByteArray = md5!!.digest(bytes)
            val hexValue = StringBuffer()
            for (i in 0 until md5Bytes.size) {
                // Masking with 0xff turns a signed byte such as -1 into 255 before hex conversion.
                val `val`: Int = md5Bytes[i].toInt() and 0xff
                // Values under 16 get a leading zero: 0x0a gives 10, which becomes "a" and then
                // "0a". This keeps two digits per byte.
                if (`val` < 16) {
                    hexValue.append("0")
                }
                hexValue.append(Integer.toHexString(`val`))
            }
            hexValue.toString()
        } catch (e: Exception) {
            // On failure the error is printed and the function returns an empty string instead of
            // throwing.
            println(e.toString())
            e.printStackTrace()
            ""
        }
    }

}

// Stand-in endpoints of the account screens: SMS codes and the token login (api.vpn-service.example),
// register and reset (api.accounts.example), sign-in (api.gateway.example). Accounts live in memory
// under their phone number with the MD5 of "reyo"+password that the app sends; an issued SMS code is
// printed to the log and accepted once.
package standin

import fi.iki.elonen.NanoHTTPD.Response.Status
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID
import org.json.JSONObject

object Accounts {
    class User(val id: Int, val mobile: String, var passwordMd5: String)

    private val users = HashMap<String, User>()
    private val codes = HashMap<String, String>()
    private val sessions = HashMap<String, User>()
    private val random = SecureRandom()

    /** What the stand-in "sent by SMS", one line per code, as printed to the log. */
    @JvmField
    val smsLog = ArrayList<String>()

    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /** The user signed in with [token] (an access_token of the sign-in), or null. */
    @JvmStatic
    @Synchronized
    fun byToken(token: String): User? = sessions[token]

    @Synchronized
    fun sendCode(phone: String, type: String): String? {
        if (!phone.matches(Regex("\\d{11}"))) return "手机号码格式不正确"
        if (type == "register" && phone in users) return "该手机号码已注册"
        if (type == "reset" && phone !in users) return "该手机号码未注册"
        val code = "%06d".format(random.nextInt(1_000_000))
        codes["$type:$phone"] = code
        val line = "[stand-in] SMS to $phone: 验证码 $code"
        smsLog.add(line)
        println(line)
        return null
    }

    /** Registers or resets ([type]) with a code issued for it; the code is used up on success. */
    @Synchronized
    fun setPassword(type: String, mobile: String, passwordMd5: String, code: String): String? {
        if (codes["$type:$mobile"] != code || code.isEmpty()) return "验证码错误或已失效"
        if (type == "register" && mobile in users) return "该手机号码已注册"
        if (!passwordMd5.matches(Regex("[0-9a-f]{32}"))) return "密码格式不正确"
        codes.remove("$type:$mobile")
        val user = users[mobile]
        if (user == null) users[mobile] = User(users.size + 1, mobile, passwordMd5) else user.passwordMd5 = passwordMd5
        return null
    }

    @Synchronized
    fun check(account: String, password: String): User? =
        users[account]?.takeIf { it.passwordMd5 == md5("reyo$password") }

    /** Keeps [password] for [user], as register and reset keep it. */
    @Synchronized
    fun changePassword(user: User, password: String) {
        user.passwordMd5 = md5("reyo$password")
    }

    @Synchronized
    fun signIn(user: User): String = UUID.randomUUID().toString().also { sessions[it] = user }
}

fun ApiServer.accountRoutes() {
    route("POST", "/get_verification_code") { req ->
        val error = Accounts.sendCode(req.param("phone_number"), req.param("type"))
        ApiServer.json(JSONObject().put("code", if (error == null) 200 else 400).put("msg", error ?: "验证码已发送"))
    }
    for (type in listOf("register", "reset")) route("POST", "/v1/user/$type") { req ->
        if (req.param("type") != "mobile") {
            ApiServer.json(JSONObject().put("message", "不支持的注册方式"), Status.BAD_REQUEST)
        } else {
            val error = Accounts.setPassword(type, req.param("mobile"), req.param("password"), req.param("code"))
            if (error != null) ApiServer.json(JSONObject().put("code", "400").put("message", error))
            else ApiServer.json(JSONObject().put("code", "200").put("message", "OK")
                .put("result", JSONObject().put("token", UUID.randomUUID().toString())))
        }
    }
    route("POST", "/app/user/sign-in") { req ->
        val account = req.param("email")
        if (account.isEmpty()) return@route ApiServer.json(JSONObject().put("message", "缺少账号"), Status.BAD_REQUEST)
        val user = Accounts.check(account, req.param("password"))
            ?: return@route ApiServer.json(JSONObject().put("code", "1").put("message", "账号或密码错误"))
        ApiServer.json(JSONObject().put("code", "0").put("message", "OK").put("data", JSONObject()
            .put("id", user.id).put("name", "用户${user.mobile.takeLast(4)}").put("first_name", "用户")
            .put("last_name", user.mobile.takeLast(4)).put("email", user.mobile)
            .put("access_token", Accounts.signIn(user)).put("access_token_ttl", 86400)
            .put("organize_id", 1).put("organize_name", "O-SASE").put("is_remember", req.param("isRemember"))))
    }
    route("POST", "/token/login") { req ->
        val username = req.param("username")
        val password = req.param("password")
        if (username.isEmpty() || password.isEmpty()) {
            ApiServer.json(JSONObject().put("detail", "缺少用户名或密码"))
        } else {
            val user = Accounts.check(username, password)
            if (user == null) return@route ApiServer.json(JSONObject().put("code", 401).put("msg", "用户名或密码错误"))
            val newPassword = req.param("new_password")
            if (newPassword.isNotEmpty()) Accounts.changePassword(user, newPassword)
            ApiServer.json(JSONObject().put("code", 200).put("msg", "密码验证成功")
                .put("access_token", Accounts.signIn(user)).put("token_type", "bearer"))
        }
    }
}

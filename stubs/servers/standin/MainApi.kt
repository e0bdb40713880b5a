// Stand-in endpoints of the main screen (api.service.example): the PoP list of the signed-in user's organisation,
// for the access_token that the sign-in issued, and the rule packages' CSV files that the PoPs name.
package standin

import fi.iki.elonen.NanoHTTPD
import org.json.JSONArray
import org.json.JSONObject

object PoPs {
    private const val BASE = "https://api.service.example/app/pop/rules"

    /** The CSV files of the rule packages, by name. */
    val files = mapOf(
        "office-domains.csv" to "DOMAIN, intranet.office.example\nSUFFIX, office.example\nREGEX, wiki\\.office\nIP-CIDR, 10.8.0.0/16\n",
        "office-cidr.csv" to "10.9.0.0/16\r\n172.20.0.0 /16\r\n",
    )

    fun list(organizeId: String): JSONArray = JSONArray()
        .put(pop("1", "上海 PoP", "pop-sh.vpn-service.example", "443", "sh-$organizeId")
            .put("rule", JSONArray()
                .put(rule("1", "CIDR", "192.168.10.0/24", "whitelist"))
                .put(rule("2", "DOMAIN-SUFFIX", "partner.example", "blacklist"))
                .put(rule("3", "DOMAIN", "bad,name.example", "whitelist")))
            .put("rule_package", JSONArray().put(JSONObject().put("id", "1").put("name", "办公网")
                .put("domain_url", "$BASE/office-domains.csv").put("cidr_url", "$BASE/office-cidr.csv")
                .put("address_list", "whitelist"))))
        .put(pop("2", "香港 PoP", "pop-hk.vpn-service.example", "0", "hk-$organizeId"))
        .put(pop("3", "全局加速", "pop-global.vpn-service.example", "443", "gl-$organizeId").put("is_app_global_accel", true))

    private fun pop(index: String, name: String, address: String, port: String, password: String) = JSONObject()
        .put("index", index).put("popname", name).put("pop_address", address).put("trojan_port", port)
        .put("trojan_password", password).put("ipaddress", address).put("is_app_global_accel", false)
        .put("rule", JSONArray()).put("rule_package", JSONArray())

    private fun rule(id: String, type: String, address: String, list: String) = JSONObject()
        .put("index", id).put("id", id).put("address_type", type).put("address", address).put("address_list", list)
}

fun ApiServer.mainRoutes() {
    route("GET", "/app/pop/list") { req ->
        val token = (req.headers["authorization"] ?: "").removePrefix("Bearer ").trim()
        if (token.isEmpty() || Accounts.byToken(token) == null) {
            ApiServer.json(JSONObject().put("code", "401").put("message", "登录已失效，请重新登录"))
        } else {
            ApiServer.json(JSONObject().put("code", "0").put("data", PoPs.list(req.param("organize_id"))))
        }
    }
    route("GET", "/app/pop/rules/*") { req ->
        val file = PoPs.files[req.path.substringAfterLast('/')]
        if (file == null) NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "")
        else NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/csv", file)
    }
}

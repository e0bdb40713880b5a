// Stand-in for the shop and promotion API (api.service.example/Api/...) and the shop's order page. The shop is a
// billing service: its order page answers unpaid and never leads to /Home/Success. Shares are recorded per user.
package standin

import fi.iki.elonen.NanoHTTPD
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

/** A plan for sale: its product type, id, days (31/186/372) and price in cents. */
class ShopPlan(val type: String, val id: Int, val days: Int, val cents: Int)

/** The shop's catalogue; the 400GB product is sold for one and six months only. */
val shopPlans = listOf(
    ShopPlan("100GB", 101, 31, 990), ShopPlan("100GB", 102, 186, 4990), ShopPlan("100GB", 103, 372, 8990),
    ShopPlan("200GB", 201, 31, 1990), ShopPlan("200GB", 202, 186, 9990), ShopPlan("200GB", 203, 372, 17990),
    ShopPlan("400GB", 401, 31, 2990), ShopPlan("400GB", 402, 186, 14990),
)

/** The share ways ("facebook", "twitter") that each uid has posted to UserAffShare. */
val userShares = ConcurrentHashMap<String, MutableSet<String>>()

fun ApiServer.planRoutes() {
    route("GET", "/Api/ProductInfo") { request ->
        val cn = request.headers["language"] == "CN"
        val products = JSONArray()
        shopPlans.groupBy { it.type }.forEach { (type, plans) ->
            products.put(JSONObject().put("type", type).put("plans", JSONArray(plans.map {
                JSONObject().put("id", it.id).put("durationdate", it.days).put("price", it.cents.toString())
                    .put("traffic", type).put("protype", if (cn) "天" else "days")
                    .put("proname", "$type " + (if (cn) "${it.days / 31}个月" else "${it.days / 31} months"))
            })))
        }
        ApiServer.json(JSONObject().put("status", "success").put("msg", "").put("data", JSONObject()
            .put("createorder_url", "https://api.service.example/Home/CreateOrder?product_id={product_id}&gift_id={gift_id}")
            .put("product_list", products)))
    }
    route("GET", "/Api/IncentivePlan") { request ->
        val uid = request.param("uid")
        if (uid.isEmpty() || uid == "0") {
            ApiServer.json(JSONObject().put("status", "error").put("msg", "请先登录"))
        } else {
            val shares = userShares[uid]?.size ?: 0
            ApiServer.json(JSONObject().put("status", "success").put("msg", "").put("data", JSONObject()
                .put("shareinfo", "分享给好友，每种分享方式奖励 1 天")
                .put("content", "好友通过你的链接注册，你们各得 3 天")
                .put("totalgift", "$shares 天")
                .put("totalreg", "0")))
        }
    }
    route("POST", "/Api/UserAffShare") { request ->
        val uid = request.param("uid")
        val way = request.param("shareway")
        if (uid.isEmpty() || uid == "0" || way !in setOf("facebook", "twitter")) {
            ApiServer.json(JSONObject().put("status", "error").put("msg", "参数错误"))
        } else {
            userShares.getOrPut(uid) { ConcurrentHashMap.newKeySet() }.add(way)
            ApiServer.json(JSONObject().put("status", "success").put("msg", ""))
        }
    }
    route("POST", "/Api/UserPromotionBind") { request ->
        val shared = userShares[request.param("uid")]?.contains(request.param("shareway")) == true
        ApiServer.json(JSONObject().put("status", "success").put("msg", "")
            .put("data", JSONObject().put("IsShareSuccess", if (shared) 1 else 0)))
    }
    route("GET", "/Home/CreateOrder") { request ->
        val plan = shopPlans.find { it.id.toString() == request.param("product_id") }
        val page = if (plan == null) "<p>没有这个产品</p>" else
            "<p>订单：${plan.type} ${plan.days} 天，¥${plan.cents / 100.0}</p><p>状态：未支付（支付服务不可用）</p>"
        NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/html; charset=utf-8",
            "<html><body>$page</body></html>")
    }
}

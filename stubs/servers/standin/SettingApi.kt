// Stand-in for the app's web pages that the settings open: the homepage (www.app-homepage.example/, also the
// affiliate link's target) and the terms and privacy pages (www.app.example/terms/...).
package standin

import fi.iki.elonen.NanoHTTPD

fun ApiServer.settingRoutes() {
    fun page(title: String, text: String) = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK,
        "text/html; charset=utf-8", "<html><head><title>$title</title></head><body><h1>$title</h1><p>$text</p></body></html>")
    route("GET", "/") { request ->
        val affid = request.param("affid")
        page("O-SASE", if (affid.isEmpty()) "关于我们" else "好友 $affid 邀请你注册")
    }
    route("GET", "/terms/tos.html") { page("服务条款", "使用本服务即表示你同意本条款。") }
    route("GET", "/terms/privacy.html") { page("隐私政策", "我们只保存为提供服务所需的账号信息。") }
}

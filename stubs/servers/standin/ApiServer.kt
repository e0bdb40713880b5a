// Stand-in for the app's own HTTP API (api.service.example, api.gateway.example, api.accounts.example,
// api.vpn-service.example, www.app.example, www.app-homepage.example): HTTPS on 127.0.0.1:443, reached through
// the JVM settings jdk.net.hosts.file and javax.net.ssl.trustStore. Its state lives in memory; every reply is
// computed from the request. Each area of the app registers its endpoints with route().
package standin

import fi.iki.elonen.NanoHTTPD
import java.io.FileInputStream
import java.net.URLDecoder
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONObject

class ApiServer(port: Int = 443) : NanoHTTPD("127.0.0.1", port) {
    /** What one request carried: host, path, query and form or JSON fields, headers and the body (as text and as bytes). */
    class Request(
        val method: String,
        val host: String,
        val path: String,
        val params: Map<String, String>,
        val headers: Map<String, String>,
        val body: String,
        val bytes: ByteArray = ByteArray(0),
    ) {
        fun param(key: String): String = params[key] ?: ""
    }

    internal val routes = HashMap<String, (Request) -> Response>()

    /** Registers [handler] for "[method] [path]" on any of the API's hosts; a path ending in "*" takes every path under it. */
    fun route(method: String, path: String, handler: (Request) -> Response) {
        routes["$method $path"] = handler
    }

    init {
        val store = System.getProperty("standin.keystore")
        if (store != null) {
            val keys = KeyStore.getInstance("PKCS12")
            FileInputStream(store).use { keys.load(it, PASSWORD) }
            val factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            factory.init(keys, PASSWORD)
            val context = SSLContext.getInstance("TLS")
            context.init(factory.keyManagers, null, null)
            makeSecure(context.serverSocketFactory, null)
        }
        route("GET", "/app/common/app-info") { request ->
            json(JSONObject().put("code", "0").put("data", JSONObject()
                .put("version", appVersion)
                .put("update_info", "版本 $appVersion 可用 (${request.param("platform")})")
                .put("download_link", "https://www.app-homepage.example/download/$appVersion")))
        }
    }

    override fun serve(session: IHTTPSession): Response {
        val method = session.method.name
        val length = session.headers["content-length"]?.toIntOrNull() ?: 0
        val raw = ByteArray(length)
        var read = 0
        while (read < length) {
            val n = session.inputStream.read(raw, read, length - read)
            if (n < 0) break
            read += n
        }
        val body = String(raw, 0, read, Charsets.UTF_8)
        val params = HashMap<String, String>()
        session.parms.forEach { (k, v) -> params[k] = v }
        try {
            if (body.trimStart().startsWith("{")) {
                val json = JSONObject(body)
                json.keys().forEach { params[it] = json.get(it).toString() }
            } else if (body.contains("=")) {
                body.split("&").filter { it.contains("=") }.forEach {
                    val (k, v) = it.split("=", limit = 2)
                    params[k] = URLDecoder.decode(v, "UTF-8")
                }
            }
        } catch (e: Exception) {
            // a binary body (an upload) has no fields
        }
        val host = (session.headers["host"] ?: "").substringBefore(":")
        val request = Request(method, host, session.uri, params, session.headers, body, raw.copyOf(read))
        val handler = routes["$method ${session.uri}"]
            ?: routes.entries.filter { it.key.endsWith("*") && "$method ${session.uri}".startsWith(it.key.dropLast(1)) }
                .maxByOrNull { it.key.length }?.value
            ?: return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no ${session.uri}")
        return try {
            handler(request)
        } catch (e: Exception) {
            newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString())
        }
    }

    companion object {
        private val PASSWORD = "stand-in".toCharArray()

        /** The app version that app-info reports: a setting (-Dstandin.app.version), 1.2.6 (the app's own) by default. */
        @JvmField
        var appVersion: String = System.getProperty("standin.app.version", "1.2.6")

        fun json(value: JSONObject, status: Response.Status = Response.Status.OK): Response =
            newFixedLengthResponse(status, "application/json", value.toString())
    }
}

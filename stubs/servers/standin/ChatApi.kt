// The chat SDK's HTTP side on the stand-in ApiServer (HTTPS 127.0.0.1:443): the settings service
// (settings.crisp.chat), the image service's avatars (image.crisp.chat), the upload bucket (signed PUT, files served
// back) and GIFs (bucket.chat.example), the helpdesk's article pages (help.chat.example), and the operator side:
//   POST /chat/operator/message  session_id, type=text|file|audio|animation|picker|field, text, url, name, mime,
//                                duration, choices (a|b|c), explain, operator (user id): an operator sends a message
//   POST /chat/operator/read     session_id: the operator reads the visitor's messages
//   POST /chat/operator/compose  session_id, type=start|stop: the operator types
//   GET  /chat/operator/sessions the sessions with their visitor data and messages
// State lives in ChatServer.
package standin

import fi.iki.elonen.NanoHTTPD.Response
import fi.iki.elonen.NanoHTTPD.newFixedLengthResponse
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.BitSet
import java.util.zip.CRC32
import java.util.zip.Deflater
import org.json.JSONArray
import org.json.JSONObject

fun ApiServer.chatRoutes() {
    route("GET", "/client/website/*") { req ->
        val parts = req.path.removePrefix("/client/website/").trimEnd('/').split("/")
        when {
            parts[0] != ChatServer.websiteId -> notFound(req)
            parts.getOrNull(1) == "prelude" -> {
                println("[chat] prelude for ${req.params.keys}")
                ApiServer.json(JSONObject().put("socket", true).put("buster", ChatServer.settingsVersion))
            }
            // The settings are fixed whatever the website's configuration: always online, never on
            // trial, and one set of options. A live settings service reports what the website was
            // configured with.
            parts.size == 1 -> ApiServer.json(chatSettings())
            else -> notFound(req)
        }
    }
    route("GET", "/avatar/*") { req ->
        // /avatar/{website|operator}/{id}/{size}/
        val parts = req.path.trim('/').split("/")
        val size = parts.getOrNull(3)?.toIntOrNull()
        val known = when (parts.getOrNull(1)) {
            "website" -> parts[2] == ChatServer.websiteId
            "operator" -> ChatServer.operators.any { it.userId == parts[2] }
            else -> false
        }
        // Any known website or operator id gets one flat colour instead of a picture. The colour
        // comes from the id's hash, and the OR with 0x404040 keeps every channel at 0x40 or above.
        // Sizes outside 1..512 give 404.
        if (!known || size == null || size !in 1..512) notFound(req)
        else bytes("image/png", png(size, parts[2].hashCode() and 0xFFFFFF or 0x404040))
    }
    route("PUT", "/upload/*") { req ->
        val key = req.path.removePrefix("/upload/").substringBefore("/")
        val upload = ChatServer.uploads[key]
        when {
            upload == null || req.param("signature") != upload.signature ->
                newFixedLengthResponse(Response.Status.FORBIDDEN, "text/plain", "bad signature")
            req.bytes.size > ChatServer.UPLOAD_LIMIT -> newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "too large")
            else -> {
                upload.bytes = req.bytes
                println("[chat] upload ${upload.name} (${upload.type}, ${req.bytes.size} bytes)")
                newFixedLengthResponse(Response.Status.OK, "text/plain", "stored")
            }
        }
    }
    route("GET", "/files/*") { req ->
        val upload = ChatServer.uploads[req.path.removePrefix("/files/").substringBefore("/")]
        val stored = upload?.bytes
        if (stored == null) notFound(req) else bytes(upload.type, stored)
    }
    route("GET", "/gif/*") { req ->
        val gif = ChatServer.gifs.firstOrNull { req.path == "/gif/${it.name}.gif" }
        if (gif == null) notFound(req) else bytes("image/gif", gif(gif.rgb))
    }
    for (locale in ChatServer.articles.map { it.locale }.distinct()) {
        route("GET", "/$locale/article/*") { req ->
            val slug = req.path.removePrefix("/$locale/article/").trimEnd('/')
            val article = ChatServer.articles.firstOrNull { it.locale == locale && it.slug == slug }
            if (article == null) notFound(req)
            else newFixedLengthResponse(Response.Status.OK, "text/html",
                "<html><head><meta charset=\"utf-8\"><title>${article.title}</title></head><body><h1>${article.title}</h1><p>${article.text}</p></body></html>")
        }
    }
    route("POST", "/chat/operator/message") { req ->
        val session = ChatServer.sessions[req.param("session_id")]
        val operator = ChatServer.operators.firstOrNull { it.userId == req.param("operator") } ?: ChatServer.operators[0]
        val type = req.param("type").ifEmpty { "text" }
        val id = System.currentTimeMillis().toString()
        val content: Any? = when (type) {
            "text" -> req.param("text").ifEmpty { null }
            "file" -> mapOf("name" to req.param("name"), "type" to req.param("mime"), "url" to req.param("url"))
            "audio" -> mapOf("type" to req.param("mime"), "url" to req.param("url"), "duration" to (req.param("duration").toIntOrNull() ?: 0))
            "animation" -> mapOf("type" to "image/gif", "url" to req.param("url"))
            "picker" -> mapOf("id" to id, "text" to req.param("text"),
                "choices" to req.param("choices").split("|").filter { it.isNotEmpty() }.map { mapOf("label" to it, "value" to it, "selected" to false) })
            "field" -> mapOf("id" to id, "text" to req.param("text"), "explain" to req.param("explain"))
            else -> null
        }
        when {
            session == null -> notFound(req)
            content == null -> newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "no content for type $type")
            else -> ApiServer.json(JSONObject(ChatServer.operatorMessage(session, operator, type, content)))
        }
    }
    route("POST", "/chat/operator/read") { req ->
        val session = ChatServer.sessions[req.param("session_id")]
        if (session == null) notFound(req)
        else ApiServer.json(JSONObject().put("fingerprints", JSONArray(ChatServer.operatorRead(session))))
    }
    route("POST", "/chat/operator/compose") { req ->
        val session = ChatServer.sessions[req.param("session_id")]
        val type = req.param("type")
        if (session == null || type !in listOf("start", "stop")) notFound(req)
        else {
            session.emit("message:compose:received", mapOf("type" to type, "timestamp" to System.currentTimeMillis()))
            ApiServer.json(JSONObject().put("type", type))
        }
    }
    route("GET", "/chat/operator/sessions") { _ ->
        val list = JSONArray()
        ChatServer.sessions.values.sortedBy { it.created }.forEach { session ->
            list.put(JSONObject().put("session_id", session.id).put("online", session.clients.isNotEmpty())
                .put("visitor", JSONObject(session.fields as Map<*, *>))
                .put("data", JSONObject(session.data as Map<*, *>))
                .put("messages", JSONArray(session.messages.map { JSONObject(it) })))
        }
        ApiServer.json(JSONObject().put("sessions", list))
    }
}

private fun notFound(req: ApiServer.Request) = newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no ${req.path}")

private fun bytes(type: String, data: ByteArray) =
    newFixedLengthResponse(Response.Status.OK, type, ByteArrayInputStream(data), data.size.toLong())

/** The website's settings, as the settings service gives them. */
private fun chatSettings(): JSONObject = JSONObject()
    .put("website", ChatServer.WEBSITE).put("domain", "app.example").put("mailer", "chat.example")
    .put("online", true).put("trial", false)
    .put("channels", JSONObject().put("email", "support@app.example").put("helpdesk", ChatServer.HELPDESK))
    .put("operators", JSONArray(ChatServer.operators.map { JSONObject(it.author()) }))
    .put("settings", JSONObject().put("welcome_message", "default").put("locale", "en").put("color_theme", "blue")
        .put("text_theme", "default").put("email_visitors", true).put("phone_visitors", true).put("force_identify", false)
        .put("file_transfer", true).put("helpdesk_link", true).put("visitor_compose", false).put("last_operator_face", true)
        .put("ongoing_operator_face", true).put("activity_metrics", true).put("status_health_dead", true))

/** A [size]x[size] PNG of one colour. */
private fun png(size: Int, rgb: Int): ByteArray {
    val row = ByteArray(1 + size * 3)
    for (x in 0 until size) {
        row[1 + x * 3] = (rgb shr 16).toByte()
        row[2 + x * 3] = (rgb shr 8).toByte()
        row[3 + x * 3] = rgb.toByte()
    }
    val raw = ByteArrayOutputStream().apply { repeat(size) { write(row) } }.toByteArray()
    val deflater = Deflater().apply { setInput(raw); finish() }
    val packed = ByteArrayOutputStream().apply { val buf = ByteArray(8192); while (!deflater.finished()) write(buf, 0, deflater.deflate(buf)) }.toByteArray()
    val out = ByteArrayOutputStream()
    out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
    fun chunk(type: String, data: ByteArray) {
        out.write(int(data.size)); val body = type.toByteArray() + data; out.write(body)
        out.write(int(CRC32().apply { update(body) }.value.toInt()))
    }
    chunk("IHDR", int(size) + int(size) + byteArrayOf(8, 2, 0, 0, 0))
    chunk("IDAT", packed)
    chunk("IEND", ByteArray(0))
    return out.toByteArray()
}

private fun int(v: Int) = byteArrayOf((v shr 24).toByte(), (v shr 16).toByte(), (v shr 8).toByte(), v.toByte())

/**
 * A 96x72 GIF of two frames, half a second each: the first all [rgb], the second all [rgb] at half brightness.
 * The pixels are 3-bit LZW codes with a clear code before every two, so the code table never grows.
 */
private fun gif(rgb: Int): ByteArray {
    val out = ByteArrayOutputStream()
    out.write("GIF89a".toByteArray())
    out.write(byteArrayOf(96, 0, 72, 0, 0x80.toByte(), 0, 0))
    for (colour in listOf(rgb, (rgb shr 1) and 0x7F7F7F)) out.write(byteArrayOf((colour shr 16).toByte(), (colour shr 8).toByte(), colour.toByte()))
    for (index in 0..1) {
        out.write(byteArrayOf(0x21, 0xF9.toByte(), 4, 0, 50, 0, 0, 0))
        out.write(byteArrayOf(0x2C, 0, 0, 0, 0, 96, 0, 72, 0, 0, 2))
        val bits = BitSet()
        var count = 0
        fun code(value: Int) = repeat(3) { if (value shr it and 1 == 1) bits.set(count); count++ }
        for (pixel in 0 until 96 * 72) {
            if (pixel % 2 == 0) code(4)
            code(index)
        }
        code(5)
        val data = bits.toByteArray().copyOf((count + 7) / 8)
        for (start in data.indices step 255) minOf(255, data.size - start).let { out.write(it); out.write(data, start, it) }
        out.write(0)
    }
    out.write(0x3B)
    return out.toByteArray()
}

// Stand-in for the chat SDK's realtime server: a Socket.IO server (netty-socketio) on 127.0.0.1 at the port of the
// app's setting crisp_socket_url, for the website of the setting crisp_website_id. It keeps in memory the sessions
// it creates, their messages and visitor data, and holds helpdesk articles, GIFs and the uploads that ChatApi.kt
// serves. Every reply is computed from the request and that state. The operator side (ChatApi.kt's
// /chat/operator/* calls) makes an operator send messages into a session or read the visitor's messages.
package standin

import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOClient
import com.corundumstudio.socketio.SocketIOServer
import im.crisp.client.socket.request.MessageSend
import java.io.File
import java.net.URI
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Keeps every session, message, upload and GIF query in memory only, so all of it is lost when the
 * process ends. The website id and socket port come from the app's own settings file, and the
 * operators, articles and GIFs are fixed lists. start() binds the Socket.IO server once; any later
 * call returns at once.
 */
object ChatServer {
    /** The app's chat settings (src/main/res/values/crisp_settings.xml): website id and socket address. */
    private val settings: Map<String, String> by lazy {
        val xml = File(System.getProperty("standin.chat.settings", "src/main/res/values/crisp_settings.xml")).readText()
        Regex("<string name=\"(\\w+)\"[^>]*>([^<]*)</string>").findAll(xml).associate { it.groupValues[1] to it.groupValues[2] }
    }
    val websiteId: String get() = settings.getValue("crisp_website_id")
    private val socketUrl: String get() = settings.getValue("crisp_socket_url")

    const val IMAGE = "https://image.crisp.chat"
    const val BUCKET = "https://bucket.chat.example"
    const val HELPDESK = "help.chat.example"
    const val WEBSITE = "O-SASE"
    const val UPLOAD_LIMIT = 10 * 1024 * 1024

    /** When the settings were last changed: the prelude's buster. */
    val settingsVersion = System.currentTimeMillis()

    class Operator(val userId: String, val nickname: String) {
        fun author() = mapOf("user_id" to userId, "nickname" to nickname, "avatar" to "$IMAGE/avatar/operator/$userId/120/",
            "timestamp" to settingsVersion)
    }

    val operators = listOf(Operator("op-lina", "Lina"), Operator("op-wei", "Wei"))

    class Article(val locale: String, val slug: String, val title: String, val text: String)

    val articles = listOf(
        Article("en", "connect-vpn", "How to connect", "Pick a server on the main screen and tap connect."),
        Article("en", "change-server", "How to change the server", "Open the server list and pick another zone."),
        Article("en", "renew-plan", "How to renew your plan", "Open plans, choose a plan and pay."),
        Article("zh", "connect-vpn", "如何连接", "在主界面选择服务器并点击连接。"),
        Article("zh", "renew-plan", "如何续费", "打开套餐页面，选择套餐并支付。"),
    )

    class Gif(val name: String, val tags: List<String>, val rgb: Int)

    val gifs = listOf(
        Gif("thumbs-up", listOf("ok", "yes", "good"), 0x43A047), Gif("wave", listOf("hello", "hi", "bye"), 0x1E88E5),
        Gif("laugh", listOf("funny", "lol", "happy"), 0xFDD835), Gif("sad", listOf("sorry", "cry"), 0x5E35B1),
        Gif("thanks", listOf("thank", "good"), 0xE53935),
    )

    class Upload(val name: String, val type: String, val signature: String) {
        @Volatile var bytes: ByteArray? = null
    }

    val uploads = ConcurrentHashMap<String, Upload>()

    /** The GIF searches asked for, in order. */
    val gifQueries = CopyOnWriteArrayList<String?>()

    class Session(val id: String, val token: String?) {
        val hash: String = UUID.randomUUID().toString()
        val created = System.currentTimeMillis()
        @Volatile var lastActive = created
        val fields = ConcurrentHashMap<String, Any>()
        val data = ConcurrentHashMap<String, Any>()
        val events = CopyOnWriteArrayList<Any>()
        val messages = CopyOnWriteArrayList<MutableMap<String, Any?>>()
        val delivered: MutableSet<Long> = ConcurrentHashMap.newKeySet()
        /** The chat's state as the visitor's client last synced it; none yet: the alerts follow the visitor's data. */
        @Volatile var state: Any? = null
        val clients = CopyOnWriteArrayList<SocketIOClient>()

        fun message(fingerprint: Long) = messages.firstOrNull { fingerprintOf(it["fingerprint"]) == fingerprint }

        fun emit(event: String, payload: Any) = clients.forEach { it.sendEvent(event, payload) }

        /** The alert asks for a contact until the visitor gave an email or a phone. */
        private fun defaultState() = mapOf("alert" to mapOf(
            "warn_reply" to if (fields["email"] == null && fields["phone"] == null) "show" else "hide", "email_invalid" to "hide"))

        /** What the visitor sees at join: kept messages, the ones not yet delivered to the visitor, its data. */
        fun joined(): Map<String, Any?> {
            val replies = messages.zipWithNext().filter { (a, b) -> a["from"] == "user" && b["from"] == "operator" }
                .map { (a, b) -> (b["timestamp"] as Number).toLong() - (a["timestamp"] as Number).toLong() }
            // Several fields are fixed whatever the visitor does: users_available is always true,
            // health is always healthy since the session began, and the context country is always
            // CN. A live server reports these per website and visitor.
            return mapOf(
                "session_id" to id, "session_hash" to hash, "last_active" to lastActive, "buster" to created,
                "initiated" to messages.isNotEmpty(), "socket" to true, "segments" to fields["segments"], "data" to data,
                "users_available" to true, "last_available" to System.currentTimeMillis(),
                "response_metrics" to mapOf("count" to replies.size, "mean" to (if (replies.isEmpty()) 0 else replies.average().toLong())),
                "count_operators" to operators.size, "active_operators" to operators.map { it.author() },
                "status" to mapOf("health" to "healthy", "since" to created),
                "storage" to mapOf("state" to (state ?: defaultState()),
                    "message" to messages.filter { fingerprintOf(it["fingerprint"]) in delivered }),
                "sync" to mapOf("compose" to "stop",
                    "messages" to messages.filter { fingerprintOf(it["fingerprint"]) !in delivered }),
                "context" to mapOf("country" to "CN"),
                "email" to fields["email"], "phone" to fields["phone"], "name" to fields["nickname"],
            )
        }
    }

    val sessions = ConcurrentHashMap<String, Session>()
    private val tokens = ConcurrentHashMap<String, String>()
    private val operatorFingerprints = AtomicLong(0)
    private val bucketKey = UUID.randomUUID().toString()
    private var server: SocketIOServer? = null

    fun fingerprintOf(value: Any?): Long = (value as Number).toLong()

    fun hmac(key: String, text: String): String =
        Mac.getInstance("HmacSHA256").run {
            init(SecretKeySpec(key.toByteArray(), "HmacSHA256"))
            doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) }
        }

    private fun SocketIOServer.on(event: String, handler: (SocketIOClient, Map<String, Any?>) -> Unit) =
        addEventListener(event, Map::class.java) { client, data, _ ->
            @Suppress("UNCHECKED_CAST")
            handler(client, data as Map<String, Any?>)
        }

    /** Handlers that need the client's joined session; without one the client is told its session is invalid. */
    private fun SocketIOServer.onSession(event: String, handler: (Session, SocketIOClient, Map<String, Any?>) -> Unit) =
        on(event) { client, data ->
            val session = client.get<String>("session")?.let { sessions[it] }
            if (session == null) client.sendEvent("session:error", mapOf("type" to "invalid_session", "value" to event))
            else handler(session, client, data)
        }

    @Synchronized
    fun start() {
        if (server != null) return
        val config = Configuration().apply { hostname = "127.0.0.1"; port = URI(socketUrl).port; socketConfig.isReuseAddress = true }
        val io = SocketIOServer(config)
        io.addDisconnectListener { client -> sessions.values.forEach { it.clients.remove(client) } }
        io.on("session:create") { client, data ->
            if (data["website_id"] != websiteId) {
                client.sendEvent("session:error", mapOf("type" to "invalid_website", "value" to data["website_id"]))
                return@on
            }
            val token = data["token_id"] as String?
            val session = token?.let { tokens[it] }?.let { sessions[it] }
                ?: Session("session_" + UUID.randomUUID(), token).also {
                    sessions[it.id] = it
                    if (token != null) tokens[token] = it.id
                }
            println("[chat] session ${session.id} for ${data["useragent"]}")
            client.sendEvent("session:created", mapOf("session_id" to session.id))
        }
        io.on("session:join") { client, data ->
            val session = sessions[data["session_id"]]
            if (session == null) {
                client.sendEvent("session:error", mapOf("type" to "invalid_session", "value" to data["session_id"]))
                return@on
            }
            sessions.values.forEach { it.clients.remove(client) }
            client.set("session", session.id)
            session.clients.add(client)
            session.lastActive = System.currentTimeMillis()
            client.sendEvent("session:joined", session.joined())
            client.sendEvent("website:users:available", mapOf("available" to operators.isNotEmpty()))
        }
        io.onSession("session:heartbeat") { session, _, _ -> session.lastActive = System.currentTimeMillis() }
        io.onSession("session:set_email") { session, client, data ->
            val email = data["email"] as String?
            if (email == null || !Regex("^[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}$").matches(email)) {
                client.sendEvent("session:error", mapOf("type" to "email:invalid_format", "value" to email))
            } else {
                session.fields["email"] = email
                println("[chat] ${session.id} email: $email")
            }
        }
        for ((event, key) in listOf("phone" to "phone", "nickname" to "nickname", "avatar" to "avatar", "company" to "company", "segments" to "segments")) {
            io.onSession("session:set_$event") { session, _, data ->
                data[key]?.let { session.fields[key] = it }
                println("[chat] ${session.id} $key: ${data[key]}")
            }
        }
        io.onSession("session:set_data") { session, _, data ->
            @Suppress("UNCHECKED_CAST")
            (data["data"] as? Map<String, Any>)?.let { session.data.putAll(it) }
        }
        io.onSession("session:event") { session, _, data -> (data["events"] as? List<*>)?.filterNotNull()?.let { session.events.addAll(it) } }
        io.onSession("message:send") { session, client, data ->
            val fingerprint = fingerprintOf(data["fingerprint"])
            val type = data["type"] as String
            val expected = "crisp-sdk-android:" + hmac(MessageSend.SECRET_KEY, "[${session.id}|$fingerprint|$type]")
            if (data["signature"] != expected) {
                println("[chat] ${session.id} refused message $fingerprint: bad signature")
                client.sendEvent("session:error", mapOf("type" to "message:invalid_signature", "value" to fingerprint.toString()))
                return@onSession
            }
            val message = mutableMapOf<String, Any?>(
                "fingerprint" to fingerprint, "type" to type, "from" to "user", "is_me" to true, "origin" to (data["origin"] ?: "chat"),
                "content" to data["content"], "timestamp" to data["timestamp"], "read" to false,
                "user" to mapOf("user_id" to session.id, "nickname" to session.fields["nickname"]),
            )
            session.message(fingerprint)?.let { session.messages.remove(it) }
            session.messages.add(message)
            session.delivered.add(fingerprint)
            println("[chat] ${session.id} visitor $type: ${data["content"]}")
            session.emit("message:sent", message)
        }
        io.onSession("message:update") { session, _, data ->
            val fingerprint = fingerprintOf(data["fingerprint"])
            val message = session.message(fingerprint) ?: return@onSession
            message["content"] = data["content"]
            println("[chat] ${session.id} visitor updated $fingerprint: ${data["content"]}")
            session.emit("message:updated", mapOf("fingerprint" to fingerprint, "content" to data["content"]))
        }
        // Visitor typing is only printed; no operator client receives it.
        io.onSession("message:compose:send") { session, _, data -> println("[chat] ${session.id} visitor typing ${data["type"]}: ${data["excerpt"]}") }
        for (ack in listOf("message:acknowledge:pending", "message:acknowledge:delivered")) {
            io.onSession(ack) { session, _, data -> (data["fingerprints"] as List<*>).forEach { session.delivered.add(fingerprintOf(it)) } }
        }
        io.onSession("message:acknowledge:read:received") { session, _, data ->
            (data["fingerprints"] as List<*>).forEach { session.message(fingerprintOf(it))?.set("read", true) }
            println("[chat] ${session.id} visitor read ${data["fingerprints"]}")
        }
        io.onSession("storage:sync:update") { session, client, data ->
            when (data["type"]) {
                "state" -> session.state = data["data"]
                "message" -> (data["data"] as List<*>).filterIsInstance<Map<*, *>>().forEach { synced ->
                    session.message(fingerprintOf(synced["fingerprint"]))?.set("read", synced["read"] == true)
                }
            }
            client.sendEvent("storage:sync:update", mapOf("ray" to data["ray"]))
        }
        io.onSession("bucket:url:upload:generate") { _, client, data ->
            val file = data["file"] as Map<*, *>
            val name = file["name"] as String
            val type = file["type"] as String
            val key = UUID.randomUUID().toString()
            val path = "$key/${URLEncoder.encode(name, "UTF-8").replace("+", "%20")}"
            val upload = Upload(name, type, hmac(bucketKey, "$key|$type"))
            uploads[key] = upload
            client.sendEvent("bucket:url:upload:generated", mapOf(
                "identifier" to key, "id" to data["id"], "from" to data["from"], "type" to type,
                "url" to mapOf("resource" to "$BUCKET/files/$path", "signed" to "$BUCKET/upload/$path?signature=${upload.signature}"),
                "policy" to mapOf("size_limit" to UPLOAD_LIMIT),
            ))
        }
        io.onSession("helpdesk:article:search") { _, client, data ->
            val search = data["search"] as Map<*, *>
            val query = (search["query"] as String?).orEmpty()
            val found = articlesFor(search["locale"] as String?)
                .filter { it.title.contains(query, true) || it.text.contains(query, true) }.take(10)
            client.sendEvent("helpdesk:article:searched", mapOf(
                "id" to data["id"], "search" to mapOf("limit" to 10, "locale" to search["locale"], "query" to query),
                "results" to found.map { mapOf("locale" to it.locale, "slug" to it.slug, "title" to it.title) },
            ))
        }
        io.onSession("helpdesk:article:suggest") { _, client, data ->
            val suggest = data["suggest"] as Map<*, *>
            val part = (suggest["part"] as String?).orEmpty()
            client.sendEvent("helpdesk:article:suggested", mapOf(
                "id" to data["id"], "suggest" to mapOf("limit" to 5, "locale" to suggest["locale"], "part" to part),
                "results" to articlesFor(suggest["locale"] as String?).map { it.title }.filter { it.contains(part, true) }.take(5),
            ))
        }
        // The search covers only the five fixed GIFs above, matching their name or tags as a
        // case-insensitive substring, in pages of 20. A null query lists them all.
        io.onSession("media:animation:list") { _, client, data ->
            val list = data["list"] as Map<*, *>
            val query = list["query"] as String?
            gifQueries.add(query)
            val page = (list["page"] as Number?)?.toInt() ?: 1
            val found = gifs.filter { query == null || it.name.contains(query, true) || it.tags.any { t -> t.contains(query, true) } }
            client.sendEvent("media:animation:listed", mapOf(
                "id" to data["id"],
                "results" to found.drop((page - 1) * 20).take(20).map { mapOf("type" to "image/gif", "url" to "$BUCKET/gif/${it.name}.gif") },
            ))
        }
        io.start()
        server = io
    }

    /** Articles in the language of [locale] ("zh-CN" gives "zh"), else the English ones. */
    fun articlesFor(locale: String?): List<Article> {
        val language = locale?.substringBefore('-')?.lowercase()
        return articles.filter { it.locale == language }.ifEmpty { articles.filter { it.locale == "en" } }
    }

    /** An operator's message into [session]: sent at once to the visitor's open chats, else at its next join. */
    fun operatorMessage(session: Session, operator: Operator, type: String, content: Any): Map<String, Any?> {
        val now = System.currentTimeMillis()
        val message = mutableMapOf<String, Any?>(
            "fingerprint" to operatorFingerprints.updateAndGet { maxOf(it + 1, now) }, "type" to type, "from" to "operator", "is_me" to false,
            "origin" to "chat", "content" to content, "timestamp" to now, "read" to false,
            "user" to mapOf("user_id" to operator.userId, "nickname" to operator.nickname, "avatar" to operator.author()["avatar"]),
        )
        session.messages.add(message)
        session.emit("message:received", message)
        println("[chat] ${session.id} operator ${operator.nickname} $type: $content")
        return message
    }

    /** The operator reads the visitor's unread messages; returns their fingerprints. */
    fun operatorRead(session: Session): List<Long> {
        val unread = session.messages.filter { it["from"] == "user" && it["read"] != true }
        unread.forEach { it["read"] = true }
        val fingerprints = unread.map { fingerprintOf(it["fingerprint"]) }
        if (fingerprints.isNotEmpty()) {
            session.emit("message:acknowledge:read:send", mapOf("website_id" to websiteId, "origin" to "chat", "fingerprints" to fingerprints))
        }
        return fingerprints
    }
}

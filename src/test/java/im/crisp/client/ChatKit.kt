/*
 * Gives the chat tests one shared way to start from scratch, open a chat and watch it. reset
 * clears the SDK's static state through reflection. openChat then configures the SDK, registers a
 * Recorder on the dispatcher and waits for its "ready" event. Tests read the dispatcher's
 * callbacks in order through Recorder.await, send form-encoded operator calls through operator,
 * and use until to poll a condition while the main looper runs.
 */
package im.crisp.client

import im.crisp.client.cache.ConfigStore
import im.crisp.client.model.Message
import im.crisp.client.model.Settings
import im.crisp.client.model2.File2
import im.crisp.client.model2.Link
import im.crisp.client.socket.ActionDispatcher
import im.crisp.client.socket.SocketManager
import im.crisp.client.socket.event.BucketUrlEvent
import im.crisp.client.socket.event.ChatEvent
import im.crisp.client.socket.event.ConnectionEvent
import im.crisp.client.socket.event.HelpdeskArticles
import im.crisp.client.socket.event.HelpdeskSuggestEvent
import im.crisp.client.socket.event.MediaAnimationEvent
import im.crisp.client.ui.support.Smiley
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import android.os.Looper
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import standin.StandIn

/** The chat tests' shared helper: a clean SDK, a listener that records what the dispatcher tells, the operator's HTTP calls. */
object ChatKit {
    /**
     * Each callback is queued as a name and its argument. Several names differ from the callback:
     * onRefresh is recorded as "ready", onNotification as "settings" and onMediaAnimation as
     * "animations", and await must be given these recorded names.
     */
    class Recorder : ActionDispatcher.EventListener {
        /**
         * A LinkedBlockingQueue lets callbacks on any thread add entries while the test thread
         * blocks in poll.
         */
        val events = LinkedBlockingQueue<Pair<String, Any?>>()
        /**
         * The trailing let turns add's Boolean result into Unit, so every override can be a
         * one-expression body.
         */
        private fun add(name: String, value: Any?) = events.add(name to value).let { }
        override fun onConnected() = add("connected", null)
        override fun onTypingStopped(message: Message) = add("typingStopped", message)
        override fun onMessageSent(message: Message) = add("messageSent", message)
        override fun onMessageRemoved(message: Message) = add("messageRemoved", message)
        override fun onMessageReceived(message: Message) = add("messageReceived", message)
        override fun onMessageComposeReceived(message: Message) = add("messageCompose", message)
        override fun onMessageUpdated(message: Message) = add("messageUpdated", message)
        override fun onIdentityType(type: Settings.IdentityType) = add("identityType", type)
        override fun onChannelChanged(link: Link) = add("channel", link)
        override fun onFile(file: File2) = add("file", file)
        override fun onBucketUrlGenerated(payload: BucketUrlEvent) = add("bucketUrl", payload)
        override fun onArticleSuggested(payload: HelpdeskSuggestEvent) = add("suggested", payload)
        override fun onArticleSearched(payload: HelpdeskArticles) = add("searched", payload)
        override fun onMediaAnimation(payload: MediaAnimationEvent) = add("animations", payload)
        override fun onSessionChanged(session: ConnectionEvent) = add("session", session)
        override fun onNotification(notification: ChatEvent) = add("settings", notification)
        override fun onError(throwable: Throwable) = add("error", throwable)
        override fun onSmiley(jsonData: Smiley) = add("smiley", jsonData)
        override fun onAcknowledged(fingerprints: List<Long>) = add("acknowledged", fingerprints)
        override fun onLoading(loading: Boolean) = add("loading", loading)
        override fun onDisconnected() = add("disconnected", null)
        override fun onRefresh() = add("ready", null)
        override fun onRefreshAll() = add("refreshAll", null)

        /** Waits for the next [name] event whose value passes [test]; other events are dropped. */
        @Suppress("UNCHECKED_CAST")
        fun <T> await(name: String, seconds: Long = 15, test: (T) -> Boolean = { true }): T {
            // The deadline is fixed once, so skipped events use up the same budget: with seconds =
            // 15, each poll waits only for what is left of the 15 000 ms.
            val end = System.currentTimeMillis() + seconds * 1000
            while (true) {
                val left = end - System.currentTimeMillis()
                // poll gives null on timeout or once no time is left, and fail then throws "no
                // <name>". The error call only gives the expression the Nothing type, so event is
                // a non-null Pair.
                val event = (if (left > 0) events.poll(left, TimeUnit.MILLISECONDS) else null) ?: fail("no $name").let { error("") }
                // Events with another name, or whose value fails test, are consumed and lost, so a
                // later await cannot find them.
                if (event.first == name && test(event.second as T)) return event.second as T
            }
        }
    }

    val context get() = RuntimeEnvironment.getApplication()
    val websiteId: String get() = context.getString(R.string.crisp_website_id)

    /** Forgets the SDK's singletons and state, as a fresh start of the app would. */
    fun reset() {
        // The fields are static, so set(null, null) clears them, and a test begins without the
        // instances or website id an earlier test left behind.
        for ((type, name) in listOf(ConfigStore::class.java to "instance", SocketManager::class.java to "instance",
            ActionDispatcher::class.java to "instance", Crisp::class.java to "websiteId")) {
            type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        // sessionLive is reset separately with setBoolean, because set(null, null) cannot put null
        // into a primitive field.
        SocketManager::class.java.getDeclaredField("sessionLive").apply { isAccessible = true }.setBoolean(null, false)
    }

    /** Configures the SDK and opens a chat: returns the listener once the session is joined. */
    fun openChat(): Recorder {
        StandIn.start()
        Crisp.configure(context, websiteId)
        val recorder = Recorder()
        ActionDispatcher.getInstance().addListener(recorder)
        // The wait fails after await's default 15 seconds if onRefresh never comes.
        recorder.await<Any?>("ready")
        return recorder
    }

    /**
     * Only the listener is removed; events already queued stay in the recorder.
     */
    fun closeChat(recorder: Recorder) = ActionDispatcher.getInstance().removeListener(recorder)

    /** An operator-side HTTP call on the stand-in. */
    fun operator(call: String, vararg params: Pair<String, String>): JSONObject {
        val connection = URL("https://localhost/chat/operator/$call").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        // Only values are URL-encoded, so keys must already be form-safe; for example "text" to "a
        // b" is sent as text=a+b.
        connection.outputStream.use { out ->
            out.write(params.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }.toByteArray())
        }
        // Reading inputStream completes the request, and HttpURLConnection throws an IOException
        // there for an error status, so a failed call fails the test instead of returning JSON.
        return JSONObject(connection.inputStream.bufferedReader().readText())
    }

    /** Runs the main looper until [check] holds, for 15 seconds at most. */
    fun until(check: () -> Boolean) {
        // The check runs before each round. While it is false, the loop asserts the 15 000 ms
        // deadline, idles the main looper and sleeps 50 ms.
        val end = System.currentTimeMillis() + 15_000
        while (!check()) {
            assertTrue("not in time", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // A last idle after the check holds runs work posted to the main looper in the meantime,
        // so the caller sees views already updated.
        shadowOf(Looper.getMainLooper()).idle()
    }
}

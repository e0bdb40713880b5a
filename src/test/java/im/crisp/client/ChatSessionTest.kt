/*
 * Runs the chat client end to end under Robolectric: each test opens a chat through ChatKit, acts
 * through ActionDispatcher or Crisp, and then checks both the events a ChatKit.Recorder receives
 * and the state ChatServer keeps for the session. Every test starts from ChatKit.reset. The After
 * hook closes whichever recorder the chat field holds last, and tests that close a recorder
 * themselves clear or replace that field. Client events are awaited with Recorder.await, and
 * server-side effects are polled with eventually. A test finds its server session by the session
 * id that ConfigStore has stored locally.
 */
package im.crisp.client

import android.graphics.Bitmap
import android.net.Uri
import im.crisp.client.cache.ConfigStore
import im.crisp.client.data.SessionEvent
import im.crisp.client.error.SocketDisabledException
import im.crisp.client.error.TimeoutError
import im.crisp.client.model.Message
import im.crisp.client.model2.Poll
import im.crisp.client.model2.TextContent
import im.crisp.client.network.FileUploadTask
import im.crisp.client.network.avatar.AvatarLoader
import im.crisp.client.socket.ActionDispatcher
import im.crisp.client.socket.SocketManager
import im.crisp.client.socket.event.BucketUrlEvent
import im.crisp.client.socket.event.ConnectionEvent
import im.crisp.client.socket.event.HelpdeskArticles
import im.crisp.client.socket.event.HelpdeskSuggestEvent
import im.crisp.client.socket.event.MediaAnimationEvent
import im.crisp.client.socket.request.FileUpload
import java.io.ByteArrayInputStream
import java.io.FilterInputStream
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.ChatServer

@RunWith(RobolectricTestRunner::class)
class ChatSessionTest {
    private var chat: ChatKit.Recorder? = null

    @Before
    fun clean() = ChatKit.reset()

    @After
    fun close() {
        // This is null when a test never opened a chat, so nothing is closed.
        chat?.let { ChatKit.closeChat(it) }
    }

    /**
     * Stores the recorder in the chat field, so the After hook still closes it when an assertion
     * fails before the test closes it.
     */
    private fun open() = ChatKit.openChat().also { chat = it }

    /**
     * Map.getValue throws when ChatServer has no session under the locally stored id, which fails
     * the test at once rather than giving null.
     */
    private fun served() = ChatServer.sessions.getValue(ConfigStore.getInstance().loadSession().sessionId)

    /**
     * Polls check every 50 ms and asserts before each sleep that 10 000 ms have not passed, so a
     * condition that never holds fails with "not in time" instead of hanging. For example, a check
     * that first holds 120 ms in returns after three sleeps, at about 150 ms.
     */
    private fun eventually(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            assertTrue("not in time", System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
    }

    @Test
    fun sendsAndReceivesMessages() {
        val chat = open()
        // These asserts expect openChat to return only after the session is live and the settings
        // are stored.
        assertTrue(SocketManager.isSessionLive())
        assertNotNull(ConfigStore.getInstance().loadSettings())

        val message = Message.createFromUser(TextContent("hello"))
        assertTrue(ActionDispatcher.getInstance().sendMessageImmediate(message))
        // The send counts as confirmed when messageReceived carries the same fingerprint, and from
        // then on ConfigStore must not report that message as pending.
        val confirmed = chat.await<Message>("messageReceived") { it.fingerprint == message.fingerprint }
        assertFalse(ConfigStore.getInstance().isPending(confirmed.fingerprint))

        val session = served()
        // The assertion below expects operators[0] to have the user id op-lina.
        ChatServer.operatorMessage(session, ChatServer.operators[0], "text", "hi, how can I help?")
        val received = chat.await<Message>("messageUpdated") { (it.content as? TextContent)?.text == "hi, how can I help?" }
        assertEquals("op-lina", received.user.userId)
        assertTrue(ActionDispatcher.getInstance().markMessageRead(received))
        // The read mark is checked on the server's copy of the message, which can lag behind the
        // dispatcher's true return, so it is polled.
        eventually { session.message(received.fingerprint)!!["read"] == true }

        // A compose start from the operator must produce messageUpdated for fingerprint -10003,
        // and a compose stop must produce typingStopped for that same fingerprint.
        ChatKit.operator("compose", "session_id" to session.id, "type" to "start")
        chat.await<Message>("messageUpdated") { it.fingerprint == -10003L }
        ChatKit.operator("compose", "session_id" to session.id, "type" to "stop")
        chat.await<Message>("typingStopped") { it.fingerprint == -10003L }

        // The operator's read event must list the user's message first. The client must then emit
        // acknowledged with exactly that fingerprint and store the message as read.
        val read = ChatKit.operator("read", "session_id" to session.id).getJSONArray("fingerprints")
        assertEquals(message.fingerprint, read.getLong(0))
        chat.await<List<Long>>("acknowledged") { it == listOf(message.fingerprint) }
        assertTrue(ConfigStore.getInstance().getMessageById(message.fingerprint).isRead)
    }

    @Test
    fun userDataWaitsForTheSessionThenGoesAtOnce() {
        // These calls come before any chat is open. A valid address returns true and "no phone"
        // returns false, and the accepted values must reach the server only after open creates a
        // session.
        Crisp.configure(ChatKit.context, ChatKit.websiteId)
        assertTrue(Crisp.setUserEmail("ana@mail.example"))
        assertFalse(Crisp.setUserPhone("no phone"))
        Crisp.setSessionString("plan", "yearly")
        Crisp.pushSessionEvent(SessionEvent("signed up", SessionEvent.Color.BLUE))
        open()
        val session = served()
        // All three values queued before open must arrive: the email field, the plan string and
        // exactly one event.
        eventually { session.fields["email"] == "ana@mail.example" && session.data["plan"] == "yearly" && session.events.size == 1 }

        // Once a session exists, a nickname must reach the server and also be written into the
        // locally stored session.
        Crisp.setUserNickname("Ana")
        eventually { session.fields["nickname"] == "Ana" }
        assertEquals("Ana", ConfigStore.getInstance().loadSession().name)

        // While the chat is live a reset waits for restorePendingState, which runs when the chat closes.
        Crisp.resetChatSession(ChatKit.context)
        assertNotNull(ConfigStore.getInstance().loadSession())
        // The field is cleared, so the After hook does not close this recorder a second time.
        ChatKit.closeChat(chat!!).also { chat = null }
        Crisp.restorePendingState()
        assertNull(ConfigStore.getInstance().loadSession())
    }

    @Test
    fun reopeningJoinsTheStoredSessionAndTheTokenBringsItBackAfterARestart() {
        Crisp.setTokenID("user-42")
        val first = open()
        val message = Message.createFromUser(TextContent("before restart"))
        ActionDispatcher.getInstance().sendMessageImmediate(message)
        first.await<Message>("messageReceived") { it.fingerprint == message.fingerprint }
        val sessionId = ConfigStore.getInstance().loadSession().sessionId
        ChatKit.closeChat(first)
        // The operator message is posted while no chat is open, so the next recorder must receive
        // it as missed history.
        ChatServer.operatorMessage(ChatServer.sessions.getValue(sessionId), ChatServer.operators[1], "text", "while away")

        // This recorder is added to the dispatcher without openChat. It must still receive the
        // missed message and a ready event, while the stored session id stays the same.
        val reopened = ChatKit.Recorder().also { chat = it }
        ActionDispatcher.getInstance().addListener(reopened)
        reopened.await<Message>("messageUpdated") { (it.content as? TextContent)?.text == "while away" }
        reopened.await<Any?>("ready")
        assertEquals(sessionId, ConfigStore.getInstance().loadSession().sessionId)
        ChatKit.closeChat(reopened)

        // A new start of the app: its first configure clears the local store; the token finds the session again.
        ChatKit.reset()
        Crisp.setTokenID("user-42")
        open()
        assertEquals(sessionId, ConfigStore.getInstance().loadSession().sessionId)
        // Both the message sent before closing and the one posted while away must be in the
        // restored local list. The list is printed if the check fails.
        val texts = ConfigStore.getInstance().messages.map { (it.content as? TextContent)?.text }
        assertTrue(texts.toString(), texts.containsAll(listOf("before restart", "while away")))
    }

    @Test
    fun updatesPickerAndSetsTheEmail() {
        val chat = open()
        val session = served()
        ChatKit.operator("message", "session_id" to session.id, "type" to "picker", "text" to "Plan?", "choices" to "monthly|yearly")
        val picker = chat.await<Message>("messageUpdated") { it.content is Poll }
        val poll = picker.content as Poll
        poll.selectChoice(poll.choices[1])
        // The selection is sent under the picker's own fingerprint. Its confirmation therefore
        // arrives as messageReceived for that fingerprint, and the server copy must then show one
        // choice as selected.
        assertTrue(ActionDispatcher.getInstance().updateMessage(picker.fingerprint, poll))
        chat.await<Message>("messageReceived") { it.fingerprint == picker.fingerprint }
        eventually { ((session.message(picker.fingerprint)!!["content"] as Map<*, *>)["choices"] as List<*>).any { (it as Map<*, *>)["selected"] == true } }

        // The first request must update the message with fingerprint -10002. A second request must
        // instead emit identityType, which must be EMAIL here.
        ActionDispatcher.getInstance().requestContactChannel()
        chat.await<Message>("messageUpdated") { it.fingerprint == -10002L }
        ActionDispatcher.getInstance().requestContactChannel()
        assertEquals(im.crisp.client.model.Settings.IdentityType.EMAIL, chat.await("identityType"))

        // An accepted address must bring typingStopped for the -10002 message and set the server's
        // email field.
        assertTrue(ActionDispatcher.getInstance().setSessionEmail("ana@mail.example"))
        chat.await<Message>("typingStopped") { it.fingerprint == -10002L }
        eventually { session.fields["email"] == "ana@mail.example" }
        // The server refuses this one: the dispatcher turns its error into a session change (the alert), not an error.
        assertTrue(ActionDispatcher.getInstance().setSessionEmail("ana@mail.x"))
        // The second session event awaited must have isEmailOptIn set, and the server must keep
        // the address accepted earlier.
        chat.await<ConnectionEvent>("session")
        assertTrue(chat.await<ConnectionEvent>("session").isEmailOptIn)
        assertEquals("ana@mail.example", session.fields["email"])
    }

    @Test
    fun searchesGifsUploadsAndAvatars() {
        val chat = open()
        // One search must produce both a searched result list and a suggested event.
        ActionDispatcher.getInstance().searchHelpdeskArticles("connect")
        assertEquals("connect-vpn", chat.await<HelpdeskArticles>("searched").results[0].slug)
        assertEquals("How to connect", chat.await<HelpdeskSuggestEvent>("suggested").firstResult)

        ActionDispatcher.getInstance().searchAnimations("good")
        val gifs = chat.await<MediaAnimationEvent>("animations").results
        assertEquals(2, gifs.size)
        assertEquals("GIF89a", String(gifs[0].url.readBytes(), 0, 6))

        // The 300 000 bytes cycle through the values 0 to 250, so a dropped or repeated block
        // shows up in the byte comparison. For example, byte 251 is 0 again.
        val bytes = ByteArray(300_000) { (it % 251).toByte() }
        val uri = Uri.parse("content://files.example/report.bin")
        Robolectric.setupContentProvider(FileProvider::class.java, "files.example")
        // A stream that never tells how much it holds: the upload must still send all of it.
        shadowOf(ChatKit.context.contentResolver).registerInputStream(uri, object : FilterInputStream(ByteArrayInputStream(bytes)) {
            override fun available() = 0
        })
        val upload = FileUpload.fromUri(ChatKit.context, uri)
        assertTrue(ActionDispatcher.getInstance().sendFileUpload(upload))
        val bucket = chat.await<BucketUrlEvent>("bucketUrl")
        // The bytes are sent by FileUploadTask, called through doInBackground on the test thread,
        // to the signed URL that came with the bucketUrl event.
        val task = FileUploadTask(ChatKit.context, uri, bucket.signedUrl, upload.mimeType, upload.size, null)
        // A 200 result and a byte-for-byte match from resourceUrl show that all 300 000 bytes were
        // sent, even though available() always reports 0.
        assertEquals(200, task.doInBackground())
        assertArrayEquals(bytes, bucket.resourceUrl.readBytes())
        // Appending x to the signed URL must make the server answer 403, which doInBackground
        // returns as its result.
        assertEquals(403, FileUploadTask(ChatKit.context, uri, URL(bucket.signedUrl.toString() + "x"), upload.mimeType, upload.size, null).doInBackground())

        // Each callback puts its outcome on this queue, so the test thread can wait up to 10 s for
        // it with poll.
        val avatars = LinkedBlockingQueue<Any>()
        val callback = object : AvatarLoader.AvatarCallback {
            override fun onAvatarLoaded(bitmap: Bitmap) = avatars.put(bitmap).let { }
            override fun onAvatarError(cause: Throwable) = avatars.put(cause).let { }
        }
        AvatarLoader.loadOperatorAvatar(callback, "op-wei")
        assertTrue(avatars.poll(10, TimeUnit.SECONDS) is Bitmap)
        // An operator id with no avatar must end in onAvatarError with a SocketDisabledException.
        AvatarLoader.loadOperatorAvatar(callback, "nobody")
        assertTrue(avatars.poll(10, TimeUnit.SECONDS) is SocketDisabledException)
    }

    @Test
    fun unknownWebsiteGivesARetry() {
        standin.StandIn.start()
        // An unknown website id is configured and a recorder is attached without openChat. The
        // expected result is a TimeoutError caused by SocketDisabledException, with a retry action
        // and no live session.
        Crisp.configure(ChatKit.context, "unknown-site")
        val chat = ChatKit.Recorder().also { this.chat = it }
        ActionDispatcher.getInstance().addListener(chat)
        val error = chat.await<TimeoutError>("error")
        assertTrue(error.cause is SocketDisabledException)
        assertNotNull(error.retryAction)
        assertFalse(SocketManager.isSessionLive())
    }

    /** Answers the content resolver's query for the uploaded file's name, type and size. */
    class FileProvider : android.content.ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores the uri, selection and sort, and returns one row of name, type and size.
         * MatrixCursor rejects a row whose length differs from the projection, so a projection
         * other than those three columns fails, and a null projection fails too.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            android.database.MatrixCursor(projection).apply { addRow(arrayOf("report.bin", "application/octet-stream", 300_000)) }
        override fun getType(uri: Uri) = "application/octet-stream"
        /**
         * Writes change nothing: insert gives null, and delete and update report 0 rows.
         */
        override fun insert(uri: Uri, values: android.content.ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: android.content.ContentValues?, selection: String?, args: Array<out String>?) = 0
    }
}

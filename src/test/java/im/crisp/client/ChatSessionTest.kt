package im.crisp.client

import im.crisp.client.cache.ConfigStore
import im.crisp.client.model.Message
import im.crisp.client.model2.TextContent
import im.crisp.client.socket.ActionDispatcher
import im.crisp.client.socket.SocketManager
import im.crisp.client.socket.event.ConnectionEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatSessionTest {
    private var chat: ChatKit.Recorder? = null

    @Before
    fun clean() = ChatKit.reset()

    @After
    fun close() {
        chat?.let { ChatKit.closeChat(it) }
    }

    @Test
    fun sendsAndReceivesMessages() {
        val chat = ChatKit.openChat().also { chat = it }
        assertTrue(SocketManager.isSessionLive())
        val session = ConfigStore.getInstance().loadSession()

        val message = Message.createFromUser(TextContent("hello"))
        assertTrue(ActionDispatcher.getInstance().sendMessageImmediate(message))
        val confirmed = chat.await<Message>("messageReceived") { it.fingerprint == message.fingerprint }
        assertFalse(ConfigStore.getInstance().isPending(confirmed.fingerprint))

        ChatKit.operator("message", "session_id" to session.sessionId, "text" to "hi, how can I help?")
        val received = chat.await<Message>("messageUpdated") { it.content is TextContent && (it.content as TextContent).text == "hi, how can I help?" }
        assertEquals("op-lina", received.user.userId)
    }
}

/*
 * Checks the dispatcher's rules, ConfigStore persistence and JSON parsing by feeding parsed events
 * straight into ActionDispatcher.onEvent and calling the store directly. Before each test, the SDK
 * is reset and configured, and the store is seeded with settings that have no channels or
 * operators. It also receives a session whose only active operator is op-1, "Ann". A Recorder is
 * registered, so each test can check both what the store holds and what the dispatcher reported.
 */
package im.crisp.client

import com.google.gson.JsonParseException
import im.crisp.client.cache.ConfigStore
import im.crisp.client.error.SettingsException
import im.crisp.client.model.Channels
import im.crisp.client.model.Message
import im.crisp.client.model2.TextContent
import im.crisp.client.network.ConnectivityMonitor
import im.crisp.client.serialization.GsonProvider
import im.crisp.client.socket.ActionDispatcher
import im.crisp.client.socket.event.ChatEvent
import im.crisp.client.socket.event.ConnectionEvent
import im.crisp.client.socket.event.MessageReceivedEvent
import im.crisp.client.socket.event.MessageSentEvent
import im.crisp.client.socket.event.MessageUpdatedEvent
import java.io.File
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The dispatcher's rules, the store and the parsing, with no server: the chat is configured for a website nobody serves. */
@RunWith(RobolectricTestRunner::class)
class ChatRulesTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty event queue.
     */
    private val chat = ChatKit.Recorder()
    private val gson = GsonProvider.getGson()
    private val store get() = ConfigStore.getInstance()

    @Before
    fun setUp() {
        ChatKit.reset()
        Crisp.configure(ChatKit.context, "rules-site")
        // The saved JSON has "settings" set to null; parsingToleratesNullAndMissingFields later
        // expects the loaded config to still have a welcome message.
        store.saveSettings(gson.fromJson("""{"website":"Shop","channels":{},"operators":[],"settings":null}""", ChatEvent::class.java))
        // op-1 is the only active operator, which is what lets
        // messagesOfKnownOperatorsAreKeptOthersDropped tell known from unknown senders.
        store.saveSession(gson.fromJson("""{"session_id":"s1","storage":{"state":{},"message":[]},"sync":{},
            "active_operators":[{"user_id":"op-1","nickname":"Ann"}]}""", ConnectionEvent::class.java))
        ActionDispatcher.getInstance().addListener(chat)
    }

    @After
    fun tearDown() = ActionDispatcher.getInstance().removeListener(chat)

    /**
     * extra is spliced in at top level after the user object, so it must start with a comma, as in
     * ,"is_me":true. The timestamp is the current time.
     */
    private fun messageJson(fingerprint: Long, from: String, userId: String, extra: String = "") =
        """{"fingerprint":$fingerprint,"type":"text","from":"$from","origin":"chat","content":"hi","timestamp":${System.currentTimeMillis()},
            "user":{"user_id":"$userId","nickname":"N"}$extra}"""

    @Test
    fun pendingMessageExpiresAndAnAcknowledgedOneIsDequeued() {
        // old is stored with updatedAt 31 000 ms in the past, and the test later waits up to 12
        // seconds for its messageRemoved.
        val old = Message.createFromUser(TextContent("old")).apply { updatedAt = Date(System.currentTimeMillis() - 31_000) }
        assertTrue(store.saveMessage(old))
        val fresh = Message.createFromUser(TextContent("fresh"))
        assertTrue(ActionDispatcher.getInstance().sendMessageImmediate(fresh))
        assertTrue(store.isPending(fresh.fingerprint))

        // The confirmation is simulated with a MessageSentEvent that reuses fresh's fingerprint
        // and sets is_me. That event is what takes fresh out of the pending list and emits
        // messageReceived.
        ActionDispatcher.getInstance().onEvent(gson.fromJson(messageJson(fresh.fingerprint, "user", "s1", ""","is_me":true"""), MessageSentEvent::class.java))
        assertEquals(fresh.fingerprint, chat.await<Message>("messageReceived").fingerprint)
        assertFalse(store.isPending(fresh.fingerprint))

        // Because await drops what it skips, this passes only if old's removal is recorded after
        // fresh's receipt.
        assertEquals(old.fingerprint, chat.await<Message>("messageRemoved", 12).fingerprint)
    }

    @Test
    fun messagesOfKnownOperatorsAreKeptOthersDropped() {
        // Message 1 comes from an operator missing from the session, and message 2 comes from
        // op-1. The first messageUpdated must be fingerprint 2, so message 1 produces none and is
        // not stored.
        ActionDispatcher.getInstance().onEvent(gson.fromJson(messageJson(1, "operator", "op-unknown"), MessageReceivedEvent::class.java))
        ActionDispatcher.getInstance().onEvent(gson.fromJson(messageJson(2, "operator", "op-1"), MessageReceivedEvent::class.java))
        assertEquals(2L, chat.await<Message>("messageUpdated").fingerprint)
        assertFalse(store.containsMessage(1))
        assertEquals("Ann", store.loadOperator().nickname)
    }

    @Test
    fun storeKeepsEverythingAcrossARestartAndTheResetClearsIt() {
        ActionDispatcher.getInstance().onEvent(gson.fromJson(messageJson(2, "operator", "op-1"), MessageReceivedEvent::class.java))
        val mine = Message.createFromUser(TextContent("mine"))
        ActionDispatcher.getInstance().sendMessageImmediate(mine)

        // Nulling the static instance and calling getInstance(context) gives a new ConfigStore, so
        // the assertions below read what the first instance persisted.
        ConfigStore::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val reloaded = ConfigStore.getInstance(ChatKit.context)
        assertEquals("Shop", reloaded.loadSettings().website)
        assertEquals("s1", reloaded.loadSession().sessionId)
        assertEquals("op-1", reloaded.loadOperator().userId)
        // Both messages survive in arrival order, but only the user's message is still pending,
        // because no sent event confirmed it.
        assertEquals(listOf(2L, mine.fingerprint), reloaded.messages.map { it.fingerprint })
        assertEquals("mine", (reloaded.getMessageById(mine.fingerprint).content as TextContent).text)
        assertEquals(listOf(mine.fingerprint), reloaded.pendingMessages.map { it.fingerprint })

        ActionDispatcher.getInstance().removeListener(chat)
        // The static field now holds reloaded, so the cleared session and messages are checked on
        // that same object.
        Crisp.resetChatSession(ChatKit.context)
        assertNull(reloaded.loadSession())
        assertTrue(reloaded.messages.isEmpty())
    }

    @Test
    fun parsingToleratesNullAndMissingFields() {
        // A null preview gives null previews, and absent is_me and read flags read as false.
        val received = gson.fromJson(messageJson(3, "operator", "op-1", ""","preview":null"""), MessageReceivedEvent::class.java).toMessage()
        assertNull(received.previews)
        assertFalse(received.isMe || received.isRead)
        // This message has no user, and its content is an object instead of a plain string; both
        // forms parse.
        val sent = gson.fromJson("""{"fingerprint":4,"type":"text","from":"user","origin":"chat","content":{"text":"t"},"timestamp":5,"preview":null}""",
            MessageSentEvent::class.java).toMessage()
        assertNull(sent.user)
        assertEquals("t", (sent.content as TextContent).text)
        val unnamed = gson.fromJson(messageJson(7, "operator", "op-1").replace("\"N\"", "null"), MessageReceivedEvent::class.java).toMessage()
        assertEquals("op-1", unnamed.user.userId)
        // Replacing the type with "poster" while content stays a string makes parsing throw. An
        // updated event carrying only fingerprint and content throws as well.
        assertThrows(JsonParseException::class.java) { gson.fromJson(messageJson(6, "operator", "op-1").replace("\"text\"", "\"poster\""), MessageReceivedEvent::class.java) }
        assertThrows(JsonParseException::class.java) { gson.fromJson("""{"fingerprint":404,"content":"x"}""", MessageUpdatedEvent::class.java) }
        assertTrue(store.loadSettings().config.welcomeMessage != null)
    }

    @Test
    fun reloadedMessagesKeepTheirStateAndLeaveNoFileOpen() {
        // Forty messages, all marked read, so hasUnread must be false before and after the reload.
        val sent = (1..40).map { Message.createFromUser(TextContent("m$it")).apply { setRead(true) } }
        sent.forEach { assertTrue(store.saveMessage(it)) }
        val visible = store.messages.map { it.isVisible }
        assertFalse(store.hasUnread())

        // /proc/self/fd lists this process's open descriptors. Reloading 40 messages may add fewer
        // than 10, so the reload cannot leave one open per message.
        val open = File("/proc/self/fd").list()!!.size
        ConfigStore::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val reloaded = ConfigStore.getInstance(ChatKit.context)
        assertTrue(File("/proc/self/fd").list()!!.size - open < 10)
        assertEquals(visible, reloaded.messages.map { it.isVisible })
        assertFalse(reloaded.hasUnread())
    }

    @Test
    fun emailChannelWithoutASessionHasNoUri() {
        // With the session cleared first, an email channel parsed from JSON has no uri.
        assertTrue(store.clearSession())
        assertNull(gson.fromJson("""{"email":"help@shop.example"}""", Channels::class.java).channels[0].uri)
    }

    @Test
    fun connectivityListenerMayRemoveItselfWhenTold() {
        val told = mutableListOf<String>()
        class Listener(val name: String) : ConnectivityMonitor.ConnectivityListener {
            // Each listener removes itself inside onConnected. Since b is still told after a,
            // notifyConnected must keep going when the list changes during the loop, and neither
            // listener stays registered for later tests.
            override fun onConnected() = told.add(name).let { ConnectivityMonitor.removeListener(this) }.let { }
            override fun onDisconnected() = Unit
        }
        listOf(Listener("a"), Listener("b")).forEach { ConnectivityMonitor.addListener(it) }
        ConnectivityMonitor.notifyConnected()
        assertEquals(listOf("a", "b"), told)
    }

    @Test
    fun websiteIdIsTheLastPathSegment() {
        // The id is the part after the last '/', so "sites/abc-123" gives "abc-123"; an empty id
        // makes getWebsiteId throw SettingsException.
        Crisp.configure(ChatKit.context, "sites/abc-123")
        assertEquals("abc-123", ConnectivityMonitor.getWebsiteId())
        Crisp.configure(ChatKit.context, "")
        assertThrows(SettingsException::class.java) { ConnectivityMonitor.getWebsiteId() }
    }
}

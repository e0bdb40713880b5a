/*
 * Drives ChatActivity under Robolectric after StandIn.start and configure, and checks what a user
 * sees and what reaches ChatServer's session state. open builds the activity and waits for its
 * root to show. served looks up the server-side session under the store's session id, and views
 * and texts walk the view tree so assertions read on-screen text. Results that arrive later are
 * awaited with until, which idles the main looper between checks. Two tests build a
 * MessagesAdapter or a theme directly, without an activity.
 */
package im.crisp.client

import im.crisp.client.ChatKit.until
import android.os.Looper
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import im.crisp.client.cache.ConfigStore
import im.crisp.client.model.Message
import im.crisp.client.model.Settings
import im.crisp.client.socket.event.ChatEvent
import im.crisp.client.ui.support.ThemeHelper
import im.crisp.client.model.Message.MessageOrigin
import im.crisp.client.model2.TextContent
import im.crisp.client.ui.message.holder.MessagesAdapter
import im.crisp.client.ui.support.ClientInfo
import java.util.Date
import java.util.TreeMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers
import standin.ChatServer
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    @Before
    fun clean() = ChatKit.reset()

    private fun open(): ActivityController<ChatActivity> {
        StandIn.start()
        Crisp.configure(ChatKit.context, ChatKit.websiteId)
        // setup takes the activity through create, start, resume and visible.
        val chat = Robolectric.buildActivity(ChatActivity::class.java).setup()
        // The root stays hidden behind the loading dialog until the session is joined.
        until { root(chat).visibility == View.VISIBLE }
        return chat
    }

    /**
     * getValue throws when the server has no session under the stored id, and loadSession must
     * already be non-null, so this is only called after open.
     */
    private fun served() = ChatServer.sessions.getValue(ConfigStore.getInstance().loadSession().sessionId)

    private fun root(chat: ActivityController<ChatActivity>): View =
        chat.get().findViewById<ViewGroup>(R.id.fragment_chat_placeholder).getChildAt(0)

    /**
     * Yields a view and then its descendants, depth first and lazily, so first and any stop at the
     * first match.
     */
    private fun views(view: View): Sequence<View> = sequence {
        yield(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(views(view.getChildAt(i)))
    }

    /**
     * Every TextView under the messages fragment counts, headers included, so tests check
     * containment rather than the exact list.
     */
    private fun texts(chat: ActivityController<ChatActivity>) =
        views(chat.get().findViewById(R.id.fragment_messages)).filterIsInstance<TextView>().map { it.text.toString() }.toList()

    private fun send(chat: ActivityController<ChatActivity>, text: String) {
        chat.get().findViewById<TextView>(R.id.compose_text).text = text
        chat.get().findViewById<View>(R.id.compose_send).performClick()
        // The click clears the compose field synchronously, before any reply from the server.
        assertEquals("", chat.get().findViewById<TextView>(R.id.compose_text).text.toString())
    }

    @Test
    fun chatAsAUserSeesIt() {
        var chat = open()
        // A new session has no contact yet: the yellow alert asks for the email (both identity
        // types are on, none forced).
        val alert = chat.get().findViewById<TextView>(R.id.alert)
        until { alert.isShown }
        assertEquals(chat.get().getString(R.string.crisp_chat_chat_alerts_warn_reply_email_default), alert.text.toString())
        send(chat, "first question")
        send(chat, "second question")
        // Both are confirmed by the server: no longer pending, and shown in the list.
        until {
            val store = ConfigStore.getInstance()
            val mine = store.messages.filter { it.isFromVisitor }
            // All three must hold at once: two visitor messages in the store, neither pending, and
            // both texts on screen.
            mine.size == 2 && mine.none { store.isPending(it.fingerprint) } && texts(chat).containsAll(listOf("first question", "second question"))
        }
        assertEquals("Chat with us", chat.get().findViewById<TextView>(R.id.text_chat_header_opened_text).text.toString())

        // An operator's answer is shown, and marked read once shown.
        val answer = ChatServer.operatorMessage(served(), ChatServer.operators[0], "text", "we are here")
        // answer is the server's map for that message, so "read" turns true only after the client
        // reports it read.
        until { texts(chat).contains("we are here") && answer["read"] == true }

        // The identity prompt: pick email, an invalid value is refused, a valid one is set.
        until { views(root(chat)).filterIsInstance<CheckBox>().any { it.text.toString() == "Email" } }
        views(root(chat)).filterIsInstance<CheckBox>().first { it.text.toString() == "Email" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val field = chat.get().findViewById<TextView>(R.id.text_field_ask_identity_message)
        val submit = chat.get().findViewById<View>(R.id.button_field_ask_identity_message)
        assertTrue(field.isShown)
        // The email choice switches the field to the email text variation.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, field.inputType)
        field.text = "not-an-email"
        submit.performClick()
        // A refused value changes nothing that could be polled, so a fixed 300 ms wait and an idle
        // come before checking that the server still has no email.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(served().fields["email"])
        field.text = "ana@example.com"
        submit.performClick()
        until { served().fields["email"] == "ana@example.com" }
        // The email alert hides once an email is stored for the session.
        until { !alert.isShown }

        // The header close button closes the chat; reopened, the history is there.
        chat.get().findViewById<View>(R.id.button_chat_header_close).performClick()
        // The click only finishes the activity. The controller then destroys it, and the next open
        // must load the history back.
        assertTrue(chat.get().isFinishing)
        chat.pause().stop().destroy()
        chat = open()
        until { texts(chat).containsAll(listOf("first question", "second question")) }
        chat.pause().stop().destroy()
    }

    @Test
    fun operatorFieldIsAnsweredOnTheScreen() {
        val chat = open()
        // The operator call returns the new message's fingerprint, and served().message gives the
        // server-side map whose content is checked after the answer.
        val fingerprint = ChatKit.operator("message", "session_id" to served().id, "type" to "field", "text" to "Your order number?",
            "explain" to "12 digits").getLong("fingerprint")
        val asked = served().message(fingerprint)!!
        until { views(root(chat)).any { it.id == R.id.text_field_message && it.isShown && it.isEnabled } }
        // A second operator message makes the list bind again, which rebinds the field's row.
        ChatKit.operator("message", "session_id" to served().id, "text" to "Thanks")
        until { texts(chat).contains("Thanks") } // the list is bound again, the field's row with it
        val field = views(root(chat)).first { it.id == R.id.text_field_message } as TextView
        // mListeners is TextView's private list of TextWatchers; if every bind added one, the
        // rebind would leave two.
        assertEquals(1, ReflectionHelpers.getField<List<*>>(field, "mListeners").size) // one keystroke, one draft write
        field.text = "123456789012"
        views(root(chat)).first { it.id == R.id.button_field_message }.performClick()
        until { (asked["content"] as Map<*, *>)["value"] == "123456789012" }
        // The wait is for the submit button to disappear from the row.
        until { views(root(chat)).none { it.id == R.id.button_field_message && it.isShown } } // answered: no longer editable
        chat.pause().stop().destroy()
    }

    @Test
    fun messagesAreGroupedByDayWithoutPlaceholderHeaders() {
        // Both the message's time and its date come from date.
        fun text(value: String, date: Date) = Message(TextContent(value), date.time, Message.MessageSender.USER, true,
            MessageOrigin(MessageOrigin.OriginType.CHAT), null, date, Message.MessageType.TEXT, false, null)
        val day = Date(1_700_000_000_000L)
        val grouped = TreeMap<Date, ArrayList<Message>>()
        // The welcome is keyed by PLACEHOLDER_DATE_FIRST, and the expected types put it first with
        // no DATE row before it.
        grouped[ClientInfo.PLACEHOLDER_DATE_FIRST] = arrayListOf(text("welcome", ClientInfo.PLACEHOLDER_DATE_FIRST))
        grouped[day] = arrayListOf(text("a", day), text("b", Date(day.time + 1)))
        // 86_400_000 ms is one day, so c gets its own header, while a and b, 1 ms apart, share
        // one.
        grouped[Date(day.time + 86_400_000L)] = arrayListOf(text("c", Date(day.time + 86_400_000L)))
        val adapter = MessagesAdapter(ChatKit.context, grouped)
        // Two day headers and four messages; the welcome's placeholder date gets none.
        assertEquals(6, adapter.itemCount)
        // getItemViewType returns an index into ViewType.values(), and the types are compared by
        // name.
        val types = (0 until adapter.itemCount).map { MessagesAdapter.ViewType.values()[adapter.getItemViewType(it)] }
        assertEquals(listOf("MESSAGE_TEXT", "DATE", "MESSAGE_TEXT", "MESSAGE_TEXT", "DATE", "MESSAGE_TEXT"), types.map { it.name })
    }

    @Test
    fun themeFollowsTheWebsiteSettings() {
        val context = ChatKit.context
        Crisp.setContext(context)
        val settings = ChatEvent()
        settings.config = Settings.createDefault()
        settings.operators = arrayListOf()
        settings.config.colorTheme = ThemeHelper.ThemeColor.DEEP_ORANGE
        ConfigStore.getInstance(context).saveSettings(settings)
        // getIdentifier returns 0 when no such style exists, so the assertNotEquals stops the next
        // check from passing on two zeros.
        val style = context.resources.getIdentifier("CrispTheme.NoActionBar.Deeporange", "style", context.packageName)
        assertNotEquals(0, style)
        assertEquals(style, ThemeHelper.getNoActionBarStyle())
        assertEquals(context.getColor(R.color.crisp_theme_deeporange_shade900), ThemeHelper.ThemeColor.getThemeColor().shade900)
    }

    @Test
    fun offlineBannerFollowsTheNetwork() {
        val chat = open()
        val banner = chat.get().findViewById<View>(R.id.banner_offline)
        assertEquals(View.GONE, banner.visibility)
        val network = chat.get().getSystemService(android.net.ConnectivityManager::class.java)
        // These are the callbacks registered on the shadow ConnectivityManager; the non-empty
        // check keeps the forEach calls below from doing nothing.
        val callbacks = shadowOf(network).networkCallbacks
        assertTrue(callbacks.isNotEmpty())
        // Each callback is told the active network was lost, and the banner must show; telling
        // them it is available must hide it again.
        callbacks.forEach { it.onLost(network.activeNetwork!!) }
        until { banner.visibility == View.VISIBLE }
        callbacks.forEach { it.onAvailable(network.activeNetwork!!) }
        until { banner.visibility == View.GONE }
        chat.pause().stop().destroy()
    }

    @Test
    fun failedSettingsOfferRetryOrClose() {
        StandIn.start()
        // With this id, the settings request fails, and the activity shows an error dialog instead
        // of the chat.
        Crisp.configure(ChatKit.context, "unknown-website")
        val chat = Robolectric.buildActivity(ChatActivity::class.java).setup()
        until { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val first = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(chat.get().getString(R.string.crisp_message_dialog_error), shadowOf(first).message.toString())
        // Retry asks the settings again, which fail again; close ends the chat.
        first.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        // The identity check waits for a new dialog, not the first one that is still reported as
        // the latest.
        until { ShadowAlertDialog.getLatestAlertDialog().let { it !== first && it?.isShowing == true } }
        val close = ShadowAlertDialog.getLatestAlertDialog()
        // The negative button on the second dialog finishes the activity.
        close.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick()
        until { chat.get().isFinishing }
        chat.pause().stop().destroy()
        // Back (a cancel) closes it as well.
        val again = Robolectric.buildActivity(ChatActivity::class.java).setup()
        until { ShadowAlertDialog.getLatestAlertDialog().let { it !== close && it?.isShowing == true } }
        ShadowAlertDialog.getLatestAlertDialog().cancel()
        until { again.get().isFinishing }
    }
}

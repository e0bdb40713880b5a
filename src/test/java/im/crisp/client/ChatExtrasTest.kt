/*
 * Drives ChatActivity against the local ChatServer under Robolectric to check chat features beyond
 * plain messaging: the smiley and GIF panel, file attachment, the image gallery with paging, pinch
 * zoom and download, the helpdesk search dialog, the debug email panel and audio playback.
 * ChatKit.reset runs before each test, and open starts the server, configures Crisp and waits for
 * the chat fragment. Each test ends by pausing, stopping and destroying the activity. Work spreads
 * across the main looper and background threads, so checks poll with until instead of asserting
 * right after a click. The views helper walks the whole view tree so that rows inside lists can be
 * found by id.
 */
package im.crisp.client

import im.crisp.client.ChatKit.until
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import im.crisp.client.cache.ConfigStore
import im.crisp.client.chat.GalleryFragment
import im.crisp.client.helpdesk.dialog.AttachmentDialog
import im.crisp.client.model.Message
import im.crisp.client.model2.File2
import im.crisp.client.model2.Link
import im.crisp.client.ui.gallery.ZoomableImageView
import im.crisp.client.ui.support.BitmapRoundDrawable
import im.crisp.client.ui.support.RemoteImageView
import im.crisp.client.ui.support.Smiley
import java.io.ByteArrayInputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import standin.ChatServer
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class ChatExtrasTest {
    @Before
    fun clean() = ChatKit.reset()

    /**
     * Walks lazily and depth first, parent before children, so first and any stop at the first
     * match.
     */
    private fun views(view: View): Sequence<View> = sequence {
        yield(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(views(view.getChildAt(i)))
    }

    /** The chat, opened on the stand-in once its root fragment shows. */
    private fun open(): ActivityController<ChatActivity> {
        // The server starts before Crisp is configured and the activity is built after both; setup
        // can return before the chat fragment's view shows, so until polls for it.
        StandIn.start()
        Crisp.configure(ChatKit.context, ChatKit.websiteId)
        val chat = Robolectric.buildActivity(ChatActivity::class.java).setup()
        until { chat.get().findViewById<ViewGroup>(R.id.fragment_chat_placeholder).getChildAt(0).isShown }
        return chat
    }

    /**
     * Messages from this visitor that ConfigStore no longer marks as pending; the tests treat
     * these as sent.
     */
    private fun mine() = ConfigStore.getInstance().messages.filter { it.isFromVisitor && !ConfigStore.getInstance().isPending(it.fingerprint) }

    @Test
    fun smileyGifAttachmentAndGallery() {
        val chat = open()
        val activity = chat.get()
        val panel = activity.findViewById<View>(R.id.fragment_media_selection_placeholder)
        val text = activity.findViewById<TextView>(R.id.compose_text)

        // Smileys: the button opens the panel, a tap on a smiley inserts it and closes the panel.
        activity.findViewById<View>(R.id.compose_media).performClick()
        until { panel.isShown }
        val smileys = views(activity.findViewById(R.id.recycler_smileys)).filter { it.id == R.id.image_smiley }.toList()
        // The panel lists 16 smiley views, and the first must already have its image loaded.
        assertEquals(16, smileys.size)
        assertTrue((smileys[0] as ImageView).drawable != null)
        text.text = "hi "
        (text as android.widget.EditText).setSelection(3)
        smileys[0].performClick()
        until { !panel.isShown }
        assertEquals("hi " + Smiley.getList()[0].toText(), text.text.toString())

        // GIFs: quick typing sends one search, for the last text; the tab lists the stand-in's GIFs for it;
        // a tap sends one and closes the panel.
        activity.findViewById<View>(R.id.compose_media).performClick()
        activity.findViewById<CheckBox>(R.id.checkbox_gifs).performClick()
        // The recorded queries are cleared after the GIF tab opens, so only the searches from
        // typing are counted.
        ChatServer.gifQueries.clear()
        // setQuery with submit false stands for typing one more letter at a time.
        for (typed in listOf("g", "go", "goo", "good")) activity.findViewById<android.widget.SearchView>(R.id.search_gifs).setQuery(typed, false)
        until { views(activity.findViewById(R.id.recycler_gifs)).any { it.id == R.id.image_gif } && "good" in ChatServer.gifQueries }
        // An extra wait, so a late search for a shorter prefix would still be recorded before the
        // check; null and empty entries are ignored.
        Thread.sleep(300)
        assertEquals(listOf("good"), ChatServer.gifQueries.filterNot { it.isNullOrEmpty() })
        val gif = views(activity.findViewById(R.id.recycler_gifs)).first { it.id == R.id.image_gif } as ImageView
        until { gif.drawable != null } // its frames play in the picker, and in the list once sent
        // frameHeight reads the bitmap inside the drawable, and a height above 0 shows that a
        // frame was decoded.
        assertTrue(frameHeight(gif) > 0)
        gif.performClick()
        // Sending a GIF must produce a visitor message with Link content, and then an
        // image_message row with a decoded frame.
        until { !panel.isShown && mine().any { it.content is Link } }
        until { views(activity.window.decorView).any { it.id == R.id.image_message && (it as ImageView).drawable != null } }
        assertTrue(frameHeight(views(activity.window.decorView).first { it.id == R.id.image_message } as ImageView) > 0)

        // Attach: the photo choice opens the picker; the picked file is uploaded whole and sent.
        val bytes = ByteArray(300_000) { (it % 251).toByte() }
        val uri = Uri.parse("content://files.example/report.bin")
        // A provider is registered for the files.example authority and the URI's stream is backed
        // by the byte array, so the app reads exactly these bytes.
        Robolectric.setupContentProvider(ChatSessionTest.FileProvider::class.java, "files.example")
        shadowOf(ChatKit.context.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        activity.findViewById<View>(R.id.compose_attach).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_attachment_photo).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        assertEquals("image/*", pick.intent.type)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        until { mine().any { (it.content as? File2)?.name == "report.bin" } }
        val sent = mine().first { (it.content as? File2)?.name == "report.bin" }.content as File2
        // The sent file's url is read back in full and compared with the source bytes.
        assertArrayEquals(bytes, sent.url.readBytes())

        // The sheet reports the choice once: its dismissal adds no cancel.
        val results = mutableListOf<Int>()
        // A bare fragment is made the dialog's target and records every result code it receives.
        val target = object : androidx.fragment.app.Fragment() {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = results.add(resultCode).let { }
        }
        activity.supportFragmentManager.beginTransaction().add(target, "target").commit()
        AttachmentDialog.newInstance().apply { setTargetFragment(target, 1) }.show(activity.supportFragmentManager, null)
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_attachment_file).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one result, RESULT_FILE: the click reports once, and the dismissal that follows
        // adds nothing.
        assertEquals(listOf(AttachmentDialog.RESULT_FILE), results)
        chat.pause().stop().destroy()
    }

    /** The height of the GIF frame that [view] shows; a phone throws when it would be 0 pixels. */
    private fun frameHeight(view: ImageView): Int {
        // Reflection reads the private paint of BitmapRoundDrawable and then the mBitmap of its
        // BitmapShader, so the view's drawable must be a BitmapRoundDrawable or the cast fails.
        val paint = BitmapRoundDrawable::class.java.getDeclaredField("paint").apply { isAccessible = true }.get(view.drawable) as Paint
        return (BitmapShader::class.java.getDeclaredField("mBitmap").apply { isAccessible = true }.get(paint.shader) as Bitmap).height
    }

    /** Two fingers spreading apart on [view]. */
    private fun pinch(view: View) {
        val time = android.os.SystemClock.uptimeMillis()
        // Two finger pointers with ids 0 and 1; event copies the first count of them, so
        // single-pointer events carry only the first.
        val props = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        // Pointers sit at y 150 on either side of x 160: a gap of 20 puts them at 140 and 180, and
        // a gap of 130 at 30 and 290.
        fun event(action: Int, gap: Float, count: Int = 2) = MotionEvent.obtain(time, time, action, count, props.copyOf(count),
            Array(count) { i -> MotionEvent.PointerCoords().apply { x = 160f + if (i == 0) -gap else gap; y = 150f; pressure = 1f; size = 1f } },
            0, 0, 1f, 1f, 0, 0, 0, 0)
        // Index 1 is shifted into the action's pointer-index bits, so the POINTER_DOWN and
        // POINTER_UP events refer to the second finger.
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 20f, 1))
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or second, 20f))
        // The gap grows 20, 40, 70, 100, 130, so the fingers spread from 40 to 260 pixels apart.
        for (gap in listOf(40f, 70f, 100f, 130f)) view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, gap))
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP or second, 130f))
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 130f, 1))
    }

    @Test
    fun galleryPagesZoomsDownloadsAndCloses() {
        val chat = open()
        val activity = chat.get()
        // A long press on an image message opens the gallery over both images; previous and next stay
        // within the ends.
        val session = ChatServer.sessions.getValue(ConfigStore.getInstance().loadSession().sessionId)
        // Each operator sends one file message pointing at its 512 avatar image; the wait below
        // expects two such rows.
        for (operator in ChatServer.operators) ChatServer.operatorMessage(session, operator, "file",
            mapOf("name" to "${operator.userId}.png", "type" to "image/png", "url" to "${ChatServer.IMAGE}/avatar/operator/${operator.userId}/512/"))
        // An image row is a long-clickable view that is not a TextView and contains a
        // RemoteImageView.
        val imageRow = { v: View -> v.isLongClickable && v !is TextView && views(v).any { it is RemoteImageView } }
        until { views(activity.findViewById(R.id.fragment_messages)).count(imageRow) == 2 }
        assertTrue(views(activity.findViewById(R.id.fragment_messages)).first(imageRow).performLongClick())
        until { activity.supportFragmentManager.findFragmentById(R.id.fragment_gallery) is GalleryFragment }
        val previous = activity.findViewById<View>(R.id.gallery_previous)
        val next = activity.findViewById<View>(R.id.gallery_next)
        // Visibility pairs for previous and next: at the first image only next shows, and at the
        // last only previous shows.
        val atFirst = listOf(View.GONE, View.VISIBLE)
        val atLast = listOf(View.VISIBLE, View.GONE)
        assertEquals(atFirst, listOf(previous.visibility, next.visibility))
        // Previous at the first image, next to the last, next again at the last and previous back
        // to the first: a click past either end changes nothing.
        for ((button, at) in listOf(previous to atFirst, next to atLast, next to atLast, previous to atFirst)) {
            button.performClick()
            assertEquals(at, listOf(previous.visibility, next.visibility))
        }
        // A pinch zooms the image in and hides the controls; the zoom button resets it.
        val zoom = activity.findViewById<View>(R.id.gallery_zoom)
        val controls = activity.findViewById<View>(R.id.gallery_controls)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(zoom.visibility, controls.visibility))
        // The pinch sits inside the polled condition, so it is repeated until the zoom button
        // shows.
        until { pinch(views(activity.findViewById(R.id.fragment_gallery)).first { it is ZoomableImageView }); zoom.isShown }
        assertEquals(View.GONE, controls.visibility)
        zoom.performClick()
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(zoom.visibility, controls.visibility))
        // Download: the shown image goes to the download manager (no storage permission on this Android).
        activity.findViewById<View>(R.id.gallery_download).performClick()
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        assertEquals(1, downloads.requestCount)
        // After the paging the gallery is back on the first image, and its avatar URL is the one
        // requested.
        assertEquals("${ChatServer.IMAGE}/avatar/operator/op-lina/512/", shadowOf(downloads.getRequest(0)).uri.toString())
        // Close closes it.
        activity.findViewById<View>(R.id.gallery_close).performClick()
        until { activity.supportFragmentManager.findFragmentById(R.id.fragment_gallery) == null }
        assertNull(activity.findViewById<View>(R.id.gallery_close))
        chat.pause().stop().destroy()
    }

    @Test
    fun helpdeskSearchOpensAnArticleAndReturnsToTheChat() {
        val chat = open()
        val activity = chat.get()
        // The welcome message's helpdesk link opens the search dialog.
        until { views(activity.findViewById(R.id.fragment_messages)).any { it.id == R.id.title_preview_message && it.isShown } }
        // Lists live threads named Timer-; the difference before and after opening the dialog
        // gives the timers it started.
        val timers = { Thread.getAllStackTraces().keys.filter { it.name.startsWith("Timer-") }.toSet() }
        val before = timers()
        views(activity.findViewById(R.id.fragment_messages)).first { it.id == R.id.title_preview_message }.performClick()
        until { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.helpdesk_search_field) != null }
        val dialog = ShadowDialog.getLatestDialog()
        val dialogTimers = timers() - before
        assertTrue(dialogTimers.isNotEmpty())
        dialog.findViewById<TextView>(R.id.helpdesk_search_field).text = "server"
        val results = dialog.findViewById<ViewGroup>(R.id.helpdesk_search_results)
        until { views(results).any { it is TextView && it.text.toString() == "How to change the server" } }
        views(results).first { it is TextView && it.text.toString() == "How to change the server" }.performClick()
        val page = dialog.findViewById<android.webkit.WebView>(R.id.helpdesk_article_content)
        // The chosen result loads the article URL on the helpdesk host into the dialog's WebView.
        assertEquals("https://${ChatServer.HELPDESK}/en/article/change-server", shadowOf(page).lastLoadedUrl)
        // Back shows the search again; the bottom bar returns to the chat.
        dialog.findViewById<View>(R.id.helpdesk_article_back).performClick()
        assertTrue(dialog.findViewById<View>(R.id.helpdesk_bottombar).isShown)
        dialog.findViewById<View>(R.id.helpdesk_bottombar).performClick()
        // Closing must also end every timer the dialog started, and the bottom bar must launch no
        // activity.
        until { !dialog.isShowing && dialogTimers.none { it.isAlive } } // its search timer ends with it
        assertNull(shadowOf(activity).nextStartedActivity)
        chat.pause().stop().destroy()
    }

    @Test
    fun debugPanelSetsTheEmailAndRefusesABadOne() {
        val chat = open()
        val activity = chat.get()
        im.crisp.client.helpdesk.dialog.DebugDialog.newInstance().show(activity.supportFragmentManager, null)
        until { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.text_mail) != null }
        val dialog = ShadowDialog.getLatestDialog()
        val mail = dialog.findViewById<android.widget.EditText>(R.id.text_mail)
        mail.setText("nobody")
        dialog.findViewById<View>(R.id.button_mail_set).performClick()
        // A value without an email form is refused, and the field shows the crisp_debug_mail_error
        // text.
        assertEquals(activity.getString(R.string.crisp_debug_mail_error), mail.error.toString())
        mail.setText("dev@example.com")
        dialog.findViewById<View>(R.id.button_mail_set).performClick()
        val session = ChatServer.sessions.getValue(ConfigStore.getInstance().loadSession().sessionId)
        // A valid address reaches the server session's email field asynchronously, so the test
        // polls for it.
        until { session.fields["email"] == "dev@example.com" }
        chat.pause().stop().destroy()
    }

    @Test
    fun audioMessagePlaysAndPauses() {
        val chat = open()
        val activity = chat.get()
        val session = ChatServer.sessions.getValue(ConfigStore.getInstance().loadSession().sessionId)
        for ((name, seconds) in listOf("voice" to 4, "voice2" to 4, "voice0" to 0)) {
            val url = "${ChatServer.BUCKET}/files/$name.m4a"
            // Every URL gets a 4000 ms media entry with no preparation delay, while the messages
            // give durations of 4, 4 and 0 seconds; the 0 one is the clip with no given duration.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(4000, 0))
            ChatServer.operatorMessage(session, ChatServer.operators[0], "audio", mapOf("type" to "audio/mp4", "url" to url, "duration" to seconds))
        }
        val controls = { views(activity.findViewById(R.id.fragment_chat_placeholder)).filter { it.id == R.id.crisp_audio_control }.map { it as CheckBox }.toList() }
        until { controls().size == 3 }
        val (play, second, unknown) = controls()
        // The first time label shows the 4 second duration as 0:04.
        assertEquals("0:04", activity.findViewById<TextView>(R.id.crisp_audio_time).text.toString())
        play.performClick()
        // The wait requires the control to be both checked and enabled, not checked alone.
        until { play.isChecked && play.isEnabled }
        play.performClick()
        until { !play.isChecked }
        // Playing the second clip while the first plays leaves only the second row checked.
        play.performClick()
        until { play.isChecked && play.isEnabled }
        second.performClick()
        until { second.isChecked && second.isEnabled }
        // Starting the second clip unchecks the first.
        assertTrue(!play.isChecked)
        // A clip that gives no duration plays too.
        unknown.performClick()
        until { unknown.isChecked && unknown.isEnabled }
        // Gives the last playback time to post its updates, then runs them before the activity is
        // torn down.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        chat.pause().stop().destroy()
    }
}

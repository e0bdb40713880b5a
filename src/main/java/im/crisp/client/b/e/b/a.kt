package im.crisp.client.b.e.b

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import im.crisp.client.R
import im.crisp.client.model.j
import im.crisp.client.b.d.c.d.l
import im.crisp.client.b.d.c.d.m
import im.crisp.client.ui.support.n
import im.crisp.client.ui.support.o
import java.util.Date

/**
 * The main chat screen.
 * It is the root fragment that hosts the other fragments
 * displayed on the chat screen.
 */
class a : Fragment() {

    companion object {
        /**
         * This is 180 000 ms, or three minutes.
         */
        private const val DEAD_TIMEOUT_MS = 180_000 // 3 minutes
        private const val MEDIA_SELECTION_SHOWN_KEY = "mediaSelectionShown"
        private const val DIALOG_TAG = "im.crisp.client.dialog"
        private const val GALLERY_TAG = "Gallery"
    }

    private val clientListener = object : im.crisp.client.b.d.b.c {
        private var chatState: m? = null

        override fun a() {
            // Callbacks may arrive off the main thread, so every view change is posted with
            // runOnUiThread. If the fragment has no activity, the update is dropped.
            activity?.runOnUiThread {
                updateOfflineBanner()
            }
        }

        override fun a(message: im.crisp.client.b.b.b?) {
        }

        override fun a(type: j.a?) {
        }

        override fun a(event: im.crisp.client.b.b.o.a?) {
            activity?.runOnUiThread {
                hideMediaSelection()
            }
        }

        override fun a(messageEvent: im.crisp.client.b.b.o.e?) {
            activity?.runOnUiThread {
                showGallery(messageEvent)
            }
        }

        override fun a(event: im.crisp.client.b.d.c.d.a?) {
        }

        override fun a(event: im.crisp.client.b.d.c.d.c?) {
        }

        override fun a(event: im.crisp.client.b.d.c.d.d?) {
        }

        override fun a(event: im.crisp.client.b.d.c.d.e?) {
        }

        override fun a(connectionEvent: l?) {
            val activity = activity
            if (activity != null) {
                activity.runOnUiThread {
                    refreshAlert()
                }
                val health = connectionEvent!!.m()
                // chatState is the last value delivered to a(m). This reads the C flag from its j
                // field, and the dead-banner check runs only when that flag is true.
                val chatHealthDead = chatState!!.j.C
                if (chatHealthDead
                    && health != null
                    && health.a() == im.crisp.client.b.b.l.a.DEAD
                ) {
                    val now = Date()
                    val diff = now.time - health.b().time
                    // The banner appears only once the DEAD state has lasted longer than
                    // DEAD_TIMEOUT_MS, measured from health.b(). For example, a DEAD state stamped
                    // 200 000 ms ago passes, while one stamped 120 000 ms ago does not.
                    if (diff > DEAD_TIMEOUT_MS) {
                        activity.runOnUiThread {
                            showDeadBanner(activity)
                        }
                    }
                }
                // When s() on the store is true, the alert is recomputed after the connection
                // change.
                val pending = im.crisp.client.b.a.a.i().s()
                if (pending) {
                    activity.runOnUiThread {
                        updateAlertAfterChange()
                    }
                }
            }
        }

        override fun a(chatEvent: m?) {
            chatState = chatEvent
            val activity = activity
            if (activity != null) {
                activity.runOnUiThread {
                    applyTheme()
                }
            }
        }

        override fun a(theme: im.crisp.client.b.f.m?) {
            activity?.runOnUiThread {
                hideMediaSelection()
            }
        }

        override fun a(throwable: Throwable?) {
            // Only throwables of type im.crisp.client.b.c.b produce an alert. All others are
            // ignored.
            if (throwable is im.crisp.client.b.c.b) {
                val activity = activity
                if (activity != null) {
                    activity.runOnUiThread {
                        showError(throwable)
                    }
                }
            }
        }

        override fun a(messages: List<Long>?) {
        }

        override fun a(online: Boolean) {
            activity?.runOnUiThread {
                // Each online-state callback flips the media selection visibility, whatever the
                // value of online.
                toggleMediaSelection()
            }
        }

        override fun b() {
            activity?.runOnUiThread {
                showOfflineBanner()
            }
        }

        override fun b(message: im.crisp.client.b.b.b?) {
        }

        override fun c() {
            activity?.runOnUiThread {
                showRootView()
            }
        }

        override fun c(message: im.crisp.client.b.b.b?) {
        }

        override fun d() {
            activity?.runOnUiThread {
                showInfoDialog()
            }
        }

        override fun d(message: im.crisp.client.b.b.b?) {
        }

        override fun e(message: im.crisp.client.b.b.b?) {
        }

        override fun f(message: im.crisp.client.b.b.b?) {
            val activity = activity
            // Only messages whose c() equals -10002 close the gallery. Every other message passed
            // to f is ignored.
            if (message!!.c() == -10002L
                && activity != null
            ) {
                activity.runOnUiThread {
                    popGallery()
                }
            }
        }

        private fun showDeadBanner(activity: FragmentActivity) {
            this@a.showDeadBanner(activity, chatState!!.e_2.b())
        }

        private fun showGallery(e: im.crisp.client.b.b.o.e?) {
            this@a.showGallery(e)
        }

        private fun popGallery() {
            this@a.popGallery()
        }

        private fun showError(e: im.crisp.client.b.c.b) {
            showAlert(e.a())
        }

        private fun updateOfflineBanner() {
            // The banner is hidden only when g() reports true. Otherwise its visibility is left
            // unchanged.
            if (im.crisp.client.b.d.d.b.g()) {
                setOfflineBannerVisible(false)
            }
        }

        private fun showOfflineBanner() {
            setOfflineBannerVisible(true)
        }

        private fun refreshAlert() {
            updateAlert()
        }

        private fun showRootView() {
            val view = view
            if (view != null) {
                // Any retry dialog is dismissed before the chat view is made visible.
                dismissDialog()
                view.setVisibility(View.VISIBLE)
            }
        }

        private fun updateAlertAfterChange() {
            updateAlert()
        }

        private fun applyTheme() {
            this@a.applyTheme()
        }

        private fun showInfoDialog() {
            this@a.showInfoDialog()
        }
    }

    private val connectionListener = object : im.crisp.client.b.d.d.b.d {
        override fun a() {
            // The offline banner is hidden only when k().l() is true. The m() check is then made
            // again on the UI thread before hiding.
            if (im.crisp.client.b.d.a.k().l()) {
                activity?.runOnUiThread {
                    if (im.crisp.client.b.d.a.m()) {
                        setOfflineBannerVisible(false)
                    }
                }
            }
        }

        override fun b() {
            val activity = activity
            if (activity != null) {
                activity.runOnUiThread {
                    setOfflineBannerVisible(true)
                }
            }
        }
    }

    private lateinit var deadBanner: LinearLayout
    private lateinit var deadSeparator: View
    private lateinit var offlineBanner: LinearLayout
    private lateinit var offlineSeparator: View
    private lateinit var alertText: AppCompatTextView
    private lateinit var mediaSelectionContainer: FrameLayout
    private lateinit var debugFab: FloatingActionButton

    private var themeId = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.crisp_fragment_chat, container, false)

        deadBanner = view.findViewById(R.id.banner_status_dead)
        val linkBannerDead = view.findViewById<AppCompatTextView>(R.id.link_banner_dead)
        linkBannerDead.text = n.f(linkBannerDead.text.toString())

        deadSeparator = view.findViewById(R.id.separator_banner_dead)
        offlineBanner = view.findViewById(R.id.banner_offline)
        offlineSeparator = view.findViewById(R.id.separator_banner_offline)
        alertText = view.findViewById(R.id.alert)

        mediaSelectionContainer = view.findViewById(R.id.fragment_media_selection_placeholder)
        debugFab = view.findViewById(R.id.fab_debug)
        // The debug button starts hidden. Nothing in this class makes it visible.
        debugFab.visibility = View.GONE
        debugFab.setOnClickListener { onDebugClick(it) }

        // After a restore, the child fragment manager brings back the children itself, so only the
        // media selection visibility is reapplied here. Adding the children again would duplicate
        // them.
        if (savedInstanceState != null) {
            val mediaSelectionShown = savedInstanceState.getBoolean(MEDIA_SELECTION_SHOWN_KEY)
            if (mediaSelectionShown) {
                showMediaSelection()
            } else {
                hideMediaSelection()
            }
        } else {
            // This branch runs only on a fresh creation, so each child fragment is added exactly
            // once.
            addChildFragments()
            hideMediaSelection()
        }

        applyTheme()
        // The retry dialog is shown every time the view is created, after the theme is applied.
        showRetryDialog()

        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The saved flag is read back in onCreateView under the same key, so the media selection
        // keeps its visibility across recreation.
        outState.putBoolean(MEDIA_SELECTION_SHOWN_KEY, mediaSelectionContainer.visibility == View.VISIBLE)
    }

    override fun onStart() {
        super.onStart()
        // Both listeners are registered in onStart and removed in onStop, so callbacks reach this
        // fragment only while it is started.
        im.crisp.client.b.d.b.k().a(clientListener)
        im.crisp.client.b.d.d.b.a(connectionListener)
    }

    override fun onStop() {
        // Listeners are removed before super.onStop(), in the same pairing used in onStart.
        im.crisp.client.b.d.b.k().b(clientListener)
        im.crisp.client.b.d.d.b.b(connectionListener)
        super.onStop()
    }

    private fun addChildFragments() {
        val childFragmentManager = childFragmentManager
        val tr = childFragmentManager.beginTransaction()

        val headerFragment = e()
        tr.add(R.id.fragment_header_placeholder, headerFragment)

        val messagesFragment = g()
        tr.add(R.id.fragment_messages_placeholder, messagesFragment)

        val mediaSelectionFragment = f()
        tr.add(R.id.fragment_media_selection_placeholder, mediaSelectionFragment)

        val composeFragment = b()
        tr.add(R.id.fragment_compose_placeholder, composeFragment)
        tr.commit()
    }

    private fun showGallery(e: im.crisp.client.b.b.o.e?) {
        val manager = fragmentManager
        if (manager != null) {
            val fragment = c.a(e)
            val tr = manager.beginTransaction()
            tr.add(R.id.fragment_gallery, fragment)
            // The GALLERY_TAG back stack name is what popGallery uses to find this transaction.
            tr.addToBackStack(GALLERY_TAG)
            tr.commit()
        }
    }

    private fun popGallery() {
        val manager = fragmentManager
        if (manager != null) {
            // POP_BACK_STACK_INCLUSIVE pops the gallery entry itself together with every entry
            // above it. The pop runs immediately rather than being queued.
            manager.popBackStackImmediate(GALLERY_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    private fun showDeadBanner(context: Context, channel: im.crisp.client.b.b.a.b) {
        // The click handler captures the context and channel passed in here. hideDeadBanner clears
        // it again.
        deadBanner.setOnClickListener { view: View? -> channel.a(context) }
        deadBanner.visibility = View.VISIBLE
    }

    private fun onDebugClick(v: View?) {
        val manager = fragmentManager
        if (manager != null) {
            im.crisp.client.b.e.b.i.b.b().show(manager, null)
        }
    }

    private fun showAlert(runnable: Runnable) {
        val fragmentManager = fragmentManager
        if (fragmentManager != null) {
            removeExistingDialog(fragmentManager)

            val callback: im.crisp.client.b.e.b.i.c.a = object : im.crisp.client.b.e.b.i.c.a {
                override fun b() {
                    runnable.run()
                }

                // a() finishes the host activity. b() runs the runnable taken from the error.
                override fun a() {
                    val activity = activity
                    activity?.finish()
                }
            }
            // Every dialog here is shown under DIALOG_TAG, and any existing fragment with that tag
            // is looked up first, so only one chat dialog is tracked by tag.
            val dialog = im.crisp.client.b.e.b.i.c.a(callback)
            dialog.show(fragmentManager, DIALOG_TAG)
        }
    }

    private fun setOfflineBannerVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        offlineBanner.visibility = visibility
    }

    private fun removeExistingDialog(manager: FragmentManager) {
        val tr = manager.beginTransaction()
        val fragment = manager.findFragmentByTag(DIALOG_TAG)
        if (fragment != null) {
            tr.remove(fragment)
        }
    }

    private fun hideDeadBanner() {
        deadBanner.setOnClickListener(null)
        deadBanner.visibility = View.GONE
    }

    private fun hideMediaSelection() {
        mediaSelectionContainer.visibility = View.GONE
    }

    private fun showInfoDialog() {
        val manager = fragmentManager
        if (manager != null) {
            removeExistingDialog(manager)
            val dialog = im.crisp.client.b.e.b.i.d.d()
            dialog.show(manager, DIALOG_TAG)
        }
    }

    private fun showRetryDialog() {
        val manager = fragmentManager
        if (manager != null) {
            removeExistingDialog(manager)
            val dialog: DialogFragment = im.crisp.client.b.e.b.i.e.a()
            dialog.show(manager, DIALOG_TAG)
        }
    }

    private fun showMediaSelection() {
        mediaSelectionContainer.visibility = View.VISIBLE
    }

    private fun updateAlert() {
        val store = im.crisp.client.b.a.a.i()
        val connectivity = store.q()
        val chatState = store.r()
        // The alert shows only when connectivity is present and r() is true. Otherwise it is
        // hidden and its click listener is cleared.
        if (connectivity != null && connectivity.r()) {
            val resources = getResources()
            var listener: View.OnClickListener
            // When q() is true, the invalid-email alert takes priority over the reply prompts and
            // uses the red background.
            if (connectivity.q()) {
                val res: Int = R.color.crisp_chat_alert_red_background
                alertText.setBackgroundColor(resources.getColor(res))
                alertText.text = resources.getText(R.string.crisp_chat_chat_alerts_email_invalid)
                listener = View.OnClickListener { view: View? ->
                    im.crisp.client.b.d.b.k().j() }
                alertText.setOnClickListener(listener)
            } else {
                val identityTypes = chatState.j.b()
                // The phone prompt is used only when PHONE is the sole identity type. Any other
                // set of types, including an empty one, falls back to the email prompt.
                val phoneOnly = identityTypes.contains(j.a.PHONE)
                        && identityTypes.size == 1
                // When c() is true, the prompt uses the "force" wording. Otherwise it uses the
                // "default" wording.
                val forced = chatState.j.c()
                val res: Int = R.color.crisp_chat_alert_yellow_background
                alertText.setBackgroundColor(resources.getColor(res))
                if (phoneOnly){
                    val phonePromptFormat: Int
                    if (forced) {
                        phonePromptFormat = R.string.crisp_chat_chat_alerts_warn_reply_phone_force
                    } else {
                        phonePromptFormat = R.string.crisp_chat_chat_alerts_warn_reply_phone_default
                    }
                    val text = resources.getText(phonePromptFormat)
                    alertText.text = text
                    listener = View.OnClickListener {
                        view: View? -> im.crisp.client.b.d.b.k().b(j.a.PHONE)
                    }
                    alertText.setOnClickListener(listener)
                } else {
                    val textRes: Int
                    if (forced) {
                        textRes = R.string.crisp_chat_chat_alerts_warn_reply_email_force
                    } else {
                        textRes = R.string.crisp_chat_chat_alerts_warn_reply_email_default
                    }
                    val text = resources.getText(textRes)
                    alertText.text = text
                    listener = View.OnClickListener {
                        view: View? -> im.crisp.client.b.d.b.k().b(j.a.EMAIL) }
                    alertText.setOnClickListener(listener)
                }
            }
            alertText.visibility = View.VISIBLE
        } else {
            // The listener is cleared together with hiding, so a hidden alert keeps no click
            // action.
            alertText.setOnClickListener(null)
            alertText.visibility = View.GONE
        }
    }

    private fun toggleMediaSelection() {
        val shown = mediaSelectionContainer.visibility == View.VISIBLE
        if (shown) {
            mediaSelectionContainer.visibility = View.GONE
        } else {
            mediaSelectionContainer.visibility = View.VISIBLE
        }
    }

    private fun applyTheme() {
        val theme = o.a.getThemeColor()
        // The separator color is the theme's shade600 at 18 percent alpha. The dead separator, the
        // offline separator and the debug button all share it.
        val separatorColor = o.a.addAlpha(theme.shade600, 0.18f)
        deadSeparator.setBackgroundColor(separatorColor)
        offlineSeparator.setBackgroundColor(separatorColor)
        debugFab.setBackgroundColor(separatorColor)
        // A themeId of 0 means no theme id has been recorded yet, so the first call only stores
        // it. A later call with a different id recreates the activity so the new theme takes
        // effect.
        if (themeId == 0) {
            themeId = o.b()
        } else {
            val currentThemeId = o.b()
            if (currentThemeId != themeId) {
                val activity = getActivity()
                if (activity != null) {
                    // The retry dialog is dismissed before recreate, so it is not restored into
                    // the recreated activity.
                    dismissDialog()
                    activity.recreate()
                }
            }
        }
    }

    private fun dismissDialog() {
        val fragmentManager = getFragmentManager()
        if (fragmentManager != null) {
            // Only a dialog of type e is dismissed. Any other dialog under DIALOG_TAG stays
            // visible.
            val fragment = fragmentManager.findFragmentByTag(DIALOG_TAG) as DialogFragment?
            if (fragment is im.crisp.client.b.e.b.i.e) {
                fragment.dismiss()
            }
        }
    }
}

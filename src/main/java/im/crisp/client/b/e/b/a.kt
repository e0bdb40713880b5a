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
import im.crisp.client.cache.ConfigStore
import im.crisp.client.chat.ChatHeaderFragment
import im.crisp.client.chat.GalleryFragment
import im.crisp.client.chat.MediaSelectionFragment
import im.crisp.client.chat.MessagesFragment
import im.crisp.client.error.TimeoutError
import im.crisp.client.helpdesk.dialog.DebugDialog
import im.crisp.client.model.Channels
import im.crisp.client.model.Health
import im.crisp.client.model.Message
import im.crisp.client.model.Settings
import im.crisp.client.model2.File2
import im.crisp.client.model2.Link
import im.crisp.client.network.ConnectivityMonitor
import im.crisp.client.socket.ActionDispatcher
import im.crisp.client.socket.SocketManager
import im.crisp.client.socket.event.BucketUrlEvent
import im.crisp.client.socket.event.ChatEvent
import im.crisp.client.socket.event.ConnectionEvent
import im.crisp.client.socket.event.HelpdeskArticles
import im.crisp.client.socket.event.HelpdeskSuggestEvent
import im.crisp.client.socket.event.MediaAnimationEvent
import im.crisp.client.ui.support.InputValidator
import im.crisp.client.ui.support.Smiley
import im.crisp.client.ui.support.ThemeHelper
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

    private val clientListener = object : ActionDispatcher.EventListener {
        private var chatState: ChatEvent? = null

        override fun onConnected() {
            // Callbacks may arrive off the main thread, so every view change is posted with
            // runOnUiThread. If the fragment has no activity, the update is dropped.
            activity?.runOnUiThread {
                updateOfflineBanner()
            }
        }

        override fun onMessageUpdated(message: Message?) {
        }

        override fun onIdentityType(type: Settings.IdentityType?) {
        }

        override fun onChannelChanged(event: Link?) {
            activity?.runOnUiThread {
                hideMediaSelection()
            }
        }

        override fun onFile(messageEvent: File2?) {
            activity?.runOnUiThread {
                showGallery(messageEvent)
            }
        }

        override fun onBucketUrlGenerated(event: BucketUrlEvent?) {
        }

        override fun onArticleSearched(event: HelpdeskArticles?) {
        }

        override fun onArticleSuggested(event: HelpdeskSuggestEvent?) {
        }

        override fun onMediaAnimation(event: MediaAnimationEvent?) {
        }

        override fun onSessionChanged(connectionEvent: ConnectionEvent?) {
            val activity = activity
            if (activity != null) {
                activity.runOnUiThread {
                    refreshAlert()
                }
                val health = connectionEvent!!.getStatus()
                // The dead flag is read from the stored settings, which exist before any settings
                // event reaches this listener. The dead-banner check runs only when it is true.
                val settings = ConfigStore.getInstance().loadSettings()
                val chatHealthDead = settings != null && settings.config.statusHealthDead
                if (chatHealthDead
                    && health != null
                    && health.getHealth() == Health.HealthState.DEAD
                ) {
                    val now = Date()
                    val diff = now.time - health.getSince().time
                    // The banner appears only once the DEAD state has lasted longer than
                    // DEAD_TIMEOUT_MS, measured from its since date. For example, a DEAD state
                    // stamped 200 000 ms ago passes, while one stamped 120 000 ms ago does not.
                    if (diff > DEAD_TIMEOUT_MS) {
                        activity.runOnUiThread {
                            showDeadBanner(activity, settings!!)
                        }
                    }
                }
                // When the store has unread visitor messages, the alert is recomputed after the
                // connection change.
                val pending = ConfigStore.getInstance().hasUnread()
                if (pending) {
                    activity.runOnUiThread {
                        updateAlertAfterChange()
                    }
                }
            }
        }

        override fun onNotification(chatEvent: ChatEvent?) {
            chatState = chatEvent
            val activity = activity
            if (activity != null) {
                activity.runOnUiThread {
                    applyTheme()
                }
            }
        }

        override fun onSmiley(theme: Smiley?) {
            activity?.runOnUiThread {
                hideMediaSelection()
            }
        }

        override fun onError(throwable: Throwable?) {
            // Only throwables of type TimeoutError produce an alert. All others are ignored.
            if (throwable is TimeoutError) {
                val activity = activity
                if (activity != null) {
                    activity.runOnUiThread {
                        showError(throwable)
                    }
                }
            }
        }

        override fun onAcknowledged(messages: List<Long>?) {
        }

        override fun onLoading(online: Boolean) {
            activity?.runOnUiThread {
                // Each callback flips the media selection visibility, whatever the value passed.
                toggleMediaSelection()
            }
        }

        override fun onDisconnected() {
            activity?.runOnUiThread {
                showOfflineBanner()
            }
        }

        override fun onMessageComposeReceived(message: Message?) {
        }

        override fun onRefresh() {
            activity?.runOnUiThread {
                showRootView()
            }
        }

        override fun onMessageReceived(message: Message?) {
        }

        override fun onRefreshAll() {
            activity?.runOnUiThread {
                showInfoDialog()
            }
        }

        override fun onMessageSent(message: Message?) {
        }

        override fun onMessageRemoved(message: Message?) {
        }

        override fun onTypingStopped(message: Message?) {
            val activity = activity
            // Only messages whose fingerprint equals -10002 close the gallery. Every other
            // message passed here is ignored.
            if (message!!.getFingerprint() == -10002L
                && activity != null
            ) {
                activity.runOnUiThread {
                    popGallery()
                }
            }
        }

        private fun showDeadBanner(activity: FragmentActivity, settings: ChatEvent) {
            this@a.showDeadBanner(activity, settings.channels.getStatusChannel())
        }

        private fun showGallery(e: File2?) {
            this@a.showGallery(e)
        }

        private fun popGallery() {
            this@a.popGallery()
        }

        private fun showError(e: TimeoutError) {
            showAlert(e.getRetryAction())
        }

        private fun updateOfflineBanner() {
            // The banner is hidden only when g() reports true. Otherwise its visibility is left
            // unchanged.
            if (ConnectivityMonitor.isNetworkAvailable()) {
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

    private val connectionListener = object : ConnectivityMonitor.ConnectivityListener {
        override fun onConnected() {
            // The offline banner is hidden only when k().l() is true. The m() check is then made
            // again on the UI thread before hiding.
            if (SocketManager.getInstance().reconnect()) {
                activity?.runOnUiThread {
                    if (SocketManager.isSessionLive()) {
                        setOfflineBannerVisible(false)
                    }
                }
            }
        }

        override fun onDisconnected() {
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
        linkBannerDead.text = InputValidator.validate(linkBannerDead.text.toString())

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
        ActionDispatcher.getInstance().addListener(clientListener)
        ConnectivityMonitor.addListener(connectionListener)
    }

    override fun onStop() {
        // Listeners are removed before super.onStop(), in the same pairing used in onStart.
        ActionDispatcher.getInstance().removeListener(clientListener)
        ConnectivityMonitor.removeListener(connectionListener)
        super.onStop()
    }

    private fun addChildFragments() {
        val childFragmentManager = childFragmentManager
        val tr = childFragmentManager.beginTransaction()

        val headerFragment = ChatHeaderFragment()
        tr.add(R.id.fragment_header_placeholder, headerFragment)

        val messagesFragment = MessagesFragment()
        tr.add(R.id.fragment_messages_placeholder, messagesFragment)

        val mediaSelectionFragment = MediaSelectionFragment()
        tr.add(R.id.fragment_media_selection_placeholder, mediaSelectionFragment)

        val composeFragment = b()
        tr.add(R.id.fragment_compose_placeholder, composeFragment)
        tr.commit()
    }

    private fun showGallery(e: File2?) {
        val manager = fragmentManager
        if (manager != null) {
            val fragment = GalleryFragment.newInstance(e)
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

    private fun showDeadBanner(context: Context, channel: Channels.Channel) {
        // The click handler captures the context and channel passed in here. hideDeadBanner clears
        // it again.
        deadBanner.setOnClickListener { view: View? -> channel.open(context) }
        deadBanner.visibility = View.VISIBLE
    }

    private fun onDebugClick(v: View?) {
        val manager = fragmentManager
        if (manager != null) {
            DebugDialog.newInstance().show(manager, null)
        }
    }

    private fun showAlert(runnable: Runnable) {
        val fragmentManager = fragmentManager
        if (fragmentManager != null) {
            removeExistingDialog(fragmentManager)

            val callback: im.crisp.client.helpdesk.dialog.c.a = object : im.crisp.client.helpdesk.dialog.c.a {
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
            val dialog = im.crisp.client.helpdesk.dialog.c.a(callback)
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
        tr.commit()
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
            val dialog = im.crisp.client.helpdesk.dialog.d.d()
            dialog.show(manager, DIALOG_TAG)
        }
    }

    private fun showRetryDialog() {
        val manager = fragmentManager
        if (manager != null) {
            removeExistingDialog(manager)
            val dialog: DialogFragment = im.crisp.client.helpdesk.dialog.e.a()
            dialog.show(manager, DIALOG_TAG)
        }
    }

    private fun showMediaSelection() {
        mediaSelectionContainer.visibility = View.VISIBLE
    }

    private fun updateAlert() {
        val store = ConfigStore.getInstance()
        val connectivity = store.loadSession()
        val chatState = store.loadSettings()
        // The alert shows only when a session is stored and one of its alerts is set. Otherwise
        // it is hidden and its click listener is cleared.
        if (connectivity != null && (connectivity.isEmailOptIn() || connectivity.isPhoneOptIn())) {
            val resources = getResources()
            var listener: View.OnClickListener
            // The invalid-email alert takes priority over the reply prompts and uses the red
            // background.
            if (connectivity.isEmailOptIn()) {
                val res: Int = R.color.crisp_chat_alert_red_background
                alertText.setBackgroundColor(resources.getColor(res))
                alertText.text = resources.getText(R.string.crisp_chat_chat_alerts_email_invalid)
                listener = View.OnClickListener { view: View? ->
                    ActionDispatcher.getInstance().requestContactChannel() }
                alertText.setOnClickListener(listener)
            } else {
                val identityTypes = (chatState?.config ?: Settings.createDefault()).getIdentityTypes()
                // The phone prompt is used only when PHONE is the sole identity type. Any other
                // set of types, including an empty one, falls back to the email prompt.
                val phoneOnly = identityTypes.contains(Settings.IdentityType.PHONE)
                        && identityTypes.size == 1
                // When identity is forced, the prompt uses the "force" wording. Otherwise it uses
                // the "default" wording.
                val forced = (chatState?.config ?: Settings.createDefault()).isIdentityForced()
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
                        view: View? -> ActionDispatcher.getInstance().notifyIdentityType(Settings.IdentityType.PHONE)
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
                        view: View? -> ActionDispatcher.getInstance().notifyIdentityType(Settings.IdentityType.EMAIL) }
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
        val theme = ThemeHelper.ThemeColor.getThemeColor()
        // The separator color is the theme's shade600 at 18 percent alpha. The dead separator, the
        // offline separator and the debug button all share it.
        val separatorColor = ThemeHelper.ThemeColor.addAlpha(theme.getShade600(), 0.18f)
        deadSeparator.setBackgroundColor(separatorColor)
        offlineSeparator.setBackgroundColor(separatorColor)
        debugFab.setBackgroundColor(separatorColor)
        // A themeId of 0 means no theme id has been recorded yet, so the first call only stores
        // it. A later call with a different id recreates the activity so the new theme takes
        // effect.
        if (themeId == 0) {
            themeId = ThemeHelper.getNoActionBarStyle()
        } else {
            val currentThemeId = ThemeHelper.getNoActionBarStyle()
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
            if (fragment is im.crisp.client.helpdesk.dialog.e) {
                fragment.dismiss()
            }
        }
    }
}

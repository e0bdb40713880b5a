/*
 * Opens the remaining settings and support screens one at a time: the page viewer, the
 * subscription page, Crisp chat support, the engine settings hub with its three pages, the
 * override page backed by ClashManager, and the broken-APK page. Several screens build their views
 * after setup returns, so idle() runs the main looper a few times before checking. started() takes
 * the next activity the application started, so each tap is matched to one start.
 */
package com.github.kr328.clash

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.baozi.o_sase.R
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.view.ActionLabel
import com.github.kr328.clash.service.ClashManager
import im.crisp.client.ChatActivity
import im.crisp.client.Crisp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingScreensTest {
    @Test
    fun pageViewerLoadsTheChosenPageAndBackCloses() {
        // web_url must be set before the viewer opens, because it is loaded at setup.
        web_url = privacy_link_cn
        val activity = Robolectric.buildActivity(SettingTosActivity::class.java).setup().get()
        assertEquals(privacy_link_cn, shadowOf(activity.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        activity.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun subscriptionPageShowsItsLayout() {
        val activity = Robolectric.buildActivity(SettingSubscriptionActivity::class.java).setup().get()
        // The layout gives the title no id that is checked here, so it is reached by position: the
        // content root's first child, then that child's first child.
        val content = activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.view.ViewGroup
        val title = (content.getChildAt(0) as android.view.ViewGroup).getChildAt(0) as TextView
        assertEquals(activity.getString(R.string.zachary_setting_subscription), title.text.toString())
    }

    /**
     * Five passes also run messages that were posted while handling earlier ones.
     */
    private fun idle() = repeat(5) { shadowOf(Looper.getMainLooper()).idle() }
    private fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun supportConfiguresTheChatAndOpensIt() {
        val activity = Robolectric.buildActivity(SupportActivity::class.java).setup().get()
        // Opening the support screen configures Crisp with the crisp_website_id resource.
        assertEquals(activity.getString(R.string.crisp_website_id), Crisp.getWebsiteId())
        activity.findViewById<View>(R.id.ll_online_chat).performClick()
        assertEquals(ChatActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun settingsHubLabelsOpenTheirPages() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        idle()
        val labels = ArrayList<View>()
        // Walks the whole view tree depth-first and keeps every ActionLabel in layout order. The
        // zip below pairs them with pages in that order, and the count must be exactly three.
        fun collect(view: View) {
            if (view is ActionLabel) labels += view
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(activity.window.decorView)
        val pages = listOf(AppSettingsActivity::class, NetworkSettingsActivity::class, OverrideSettingsActivity::class)
        assertEquals(pages.size, labels.size)
        labels.zip(pages).forEach { (label, page) ->
            label.performClick()
            idle()
            assertEquals(page.java.name, started().component!!.className)
        }
    }

    @Test
    fun appAndNetworkSettingsShowTheCommonPageUnderTheirTitle() {
        for ((page, title) in listOf(AppSettingsActivity::class to R.string.design_settings_app,
                NetworkSettingsActivity::class to R.string.design_settings_network)) {
            // Both pages open from their own intent and must show their title in the shared bar
            // above a content view.
            val activity = Robolectric.buildActivity(page.java, page.intent).setup().get() as BaseActivity<*>
            idle()
            assertEquals(activity.getString(title), activity.findViewById<TextView>(R.id.activity_bar_title_view).text.toString())
            assertTrue(activity.findViewById<View>(R.id.content) != null)
        }
    }

    @Test
    fun overrideModeRowPatchesAndResetClearsTheEnginesOverride() {
        val clash = ClashManager(RuntimeEnvironment.getApplication())
        // The Persist slot holds Global before the screen opens, so the row must show the kept
        // mode.
        clash.patchOverride(Clash.OverrideSlot.Persist, ConfigurationOverride(TunnelState.Mode.Global))
        val activity = Robolectric.buildActivity(OverrideSettingsActivity::class.java).setup().get()
        val summary = { activity.findViewById<TextView>(R.id.summary_view).text.toString() }
        waitFor("the kept mode") { summary() == "Global" }
        (activity.findViewById<TextView>(R.id.title_view).parent.parent as View).performClick()
        shadowOf(nextDialog()).clickOnItem(2) // Direct
        waitFor("the patched mode") { clash.queryOverride(Clash.OverrideSlot.Persist).mode == TunnelState.Mode.Direct }
        assertEquals(TunnelState.Mode.Direct, clash.queryTunnelState().mode) // what the main screen's status shows
        // clear_view empties the Persist override; the mode becomes null, and the row's summary
        // falls back to design_dont_modify.
        activity.findViewById<View>(R.id.clear_view).performClick()
        waitFor("the cleared override") { clash.queryOverride(Clash.OverrideSlot.Persist).mode == null }
        waitFor("the row's reset") { summary() == activity.getString(R.string.design_dont_modify) }
    }

    @Test
    fun apkBrokenLinkOpensItsUrl() {
        val activity = Robolectric.buildActivity(ApkBrokenActivity::class.java).setup().get()
        idle()
        // The link must open design_apk_broken_url through an ACTION_VIEW intent.
        activity.findViewById<View>(R.id.apk_broken_link).performClick()
        idle()
        val opened = started()
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(activity.getString(R.string.design_apk_broken_url), opened.dataString)
    }
}

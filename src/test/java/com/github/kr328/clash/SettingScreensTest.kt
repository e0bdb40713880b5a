package com.github.kr328.clash

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.baozi.o_sase.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingScreensTest {
    @Test
    fun pageViewerLoadsTheChosenPageAndBackCloses() {
        web_url = privacy_link_cn
        val activity = Robolectric.buildActivity(SettingTosActivity::class.java).setup().get()
        assertEquals(privacy_link_cn, shadowOf(activity.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        activity.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun subscriptionPageShowsItsLayout() {
        val activity = Robolectric.buildActivity(SettingSubscriptionActivity::class.java).setup().get()
        val content = activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.view.ViewGroup
        val title = (content.getChildAt(0) as android.view.ViewGroup).getChildAt(0) as TextView
        assertEquals(activity.getString(R.string.zachary_setting_subscription), title.text.toString())
    }
}

/*
 * Tests PlanActivity's plan tabs, prices, purchase web view and share reward against shopPlans and
 * userShares. open() sets uid and builds the screen through a kept controller. By default it waits
 * until the month price and the free-plan gift text are filled. price() rebuilds each expected
 * string from shopPlans, so the assertions follow whatever plans that list holds. The reward
 * dialog appears after pausing and resuming the same controller.
 */
package com.github.kr328.clash

import android.app.AlertDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.baozi.o_sase.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import standin.StandIn
import standin.shopPlans
import standin.userShares

@RunWith(RobolectricTestRunner::class)
class PlanActivityTest {
    /**
     * The controller is kept so a test can pause and resume the very activity it opened.
     */
    private lateinit var controller: ActivityController<PlanActivity>
    private val activity get() = controller.get()

    @Before
    fun startStandIn() {
        StandIn.start()
        // lang is set to "CN" before each test.
        lang = "CN"
    }

    private fun open(user: Int, loaded: Boolean = true) {
        uid = user
        controller = Robolectric.buildActivity(PlanActivity::class.java).setup()
        // Both texts being filled shows that the plans and the user's free-plan data have loaded;
        // with loaded = false the test checks the screen before that.
        if (loaded) waitFor { text(R.id.tv_plan_month_price).isNotEmpty() && text(R.id.tv_free_totalgift).isNotEmpty() }
    }

    /**
     * Idles the main looper and polls up to 400 times, 20 ms apart (about 8 s), then fails with
     * "timed out".
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun click(id: Int) = activity.findViewById<View>(id).performClick()
    /**
     * Returns "" when shopPlans has no plan of that type and length. Otherwise it shows the price
     * in yuan and the months as days / 31. For example, 186 days and 1990 cents give "¥19.9 /
     * 200GB 6个月".
     */
    private fun price(type: String, days: Int): String {
        val plan = shopPlans.find { it.type == type && it.days == days } ?: return ""
        return "¥${plan.cents / 100.0} / $type ${days / 31}个月"
    }
    private fun latestDialogMessage(): String {
        // The dialog shows only after the page callback or the resume has done its work, so this
        // waits for it before reading the message.
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
    }

    @Test
    fun eachTabShowsAndBuysItsOwnTypesPlans() {
        open(7)
        // Tapping twelve months first makes each tab's pid the twelve-month product. For 400GB
        // that product does not exist, so pid is 0.
        click(R.id.btn_plan_twelve_month)
        for ((tab, type) in listOf(R.id.btn_plan_1 to "100GB", R.id.btn_plan_2 to "200GB", R.id.btn_plan_3 to "400GB")) {
            click(tab)
            assertEquals(price(type, 31), text(R.id.tv_plan_month_price))
            // the 400GB product sells no twelve-month plan: an empty row, and no product id
            assertEquals(price(type, 372), text(R.id.tv_plan_twelve_month_price))
            assertEquals(shopPlans.find { it.type == type && it.days == 372 }?.id ?: 0, activity.pid)
        }
        click(R.id.btn_plan_six_month)
        // The 400GB tab is still selected, so six months picks product 402.
        assertEquals(402, activity.pid)
    }

    @Test
    fun aTabTappedBeforeTheLoadEndsShowsItsPlansOnceLoaded() {
        open(7, loaded = false)
        click(R.id.btn_plan_2)
        waitFor { text(R.id.tv_plan_month_price).isNotEmpty() }
        // The tab tapped before loading still takes effect once the plans arrive, and pid becomes
        // 201 without any duration tap.
        assertEquals(price("200GB", 186), text(R.id.tv_plan_six_month_price))
        assertEquals(201, activity.pid)
    }

    @Test
    fun freePlanShowsTheUsersShareReward() {
        open(11)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_free_active).visibility)
        // User 11 has the free plan shown with 0 days gained and 0 registrations.
        assertEquals("0 天", text(R.id.tv_free_totalgift))
        assertEquals("0", text(R.id.tv_free_totalreg))
        assertTrue(text(R.id.tv_free_shareinfo).isNotEmpty())
    }

    @Test
    fun purchaseLoadsTheOrderPageAndTheSuccessPageClosesTheScreen() {
        open(7)
        click(R.id.btn_plan_2)
        click(R.id.btn_plan_six_month)
        click(R.id.btn_purchase)
        val webview = activity.findViewById<WebView>(R.id.webview)
        // 202 is the 200GB six-month product chosen above; gift_id is empty.
        val order = "https://api.service.example/Home/CreateOrder?product_id=202&gift_id="
        assertEquals(order, shadowOf(webview).lastLoadedUrl)
        val client = shadowOf(webview).webViewClient
        client.onPageFinished(webview, order)
        // Finishing the order page itself must not show any dialog; only the Success URL does.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
        // the billing stand-in stays unpaid; here the test alone plays the shop's success page
        client.onPageFinished(webview, "https://api.service.example/Home/Success?order=1")
        assertEquals(activity.getString(R.string.zachary_plan_pay_success), latestDialogMessage())
        // Accepting the success dialog finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { activity.isFinishing }
    }

    @Test
    fun sharingWithAnInstalledAppEarnsTheReward() {
        open(9)
        click(R.id.btn_share_fb)
        // No Facebook app is registered, so the share shows a toast and shared stays false.
        assertEquals("Facebook app isn't found", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.shared)

        val twitter = ComponentName("com.twitter.android", "com.twitter.composer.ComposerActivity")
        val pm = shadowOf(activity.packageManager)
        // This registers an activity in the Twitter package that handles ACTION_SEND with
        // text/plain, so the share intent resolves to it.
        pm.addActivityIfNotPresent(twitter)
        pm.addIntentFilterForActivity(twitter, IntentFilter(Intent.ACTION_SEND).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataType("text/plain")
        })
        click(R.id.btn_share_tw)
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(twitter, sent.component)
        // The shared text ends with the homepage link carrying affid=9, the uid passed to open().
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://www.app-homepage.example/?affid=9"))
        // The share is recorded for user 9 under "twitter" after a request, so the test polls for
        // it.
        waitFor { userShares["9"]?.contains("twitter") == true }

        // Pausing and resuming stands for returning from the share app; the resume then reports
        // the counted share.
        controller.pause().resume()
        assertEquals(activity.getString(R.string.zachary_dialog_text_success), latestDialogMessage())
    }

    @Test
    fun aShareThatDidNotCountSaysSo() {
        open(10)
        // shared and shareWay are set by hand, and user 10 has no share recorded in this test, so
        // the resume shows the fail message.
        activity.shared = true
        activity.shareWay = "facebook"
        controller.pause().resume()
        assertEquals(activity.getString(R.string.zachary_dialog_text_fail), latestDialogMessage())
    }

    @Test
    fun backClosesTheScreen() {
        open(7)
        click(R.id.iv_back)
        assertTrue(activity.isFinishing)
    }
}

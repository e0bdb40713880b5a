/*
 * Shows the subscription screen: a free tab filled by the incentive-plan request, and three paid
 * tabs whose per-period prices and product ids come from the product-info request. onCreate starts
 * both requests on background threads, which store parsed plans in the activity's fields and hand
 * their results to the UI thread. showPlans then renders the period rows and picks pid from
 * plan_type and period, and onClick changes those two fields as tabs and period rows are tapped.
 * Purchase fills the order-URL template with pid, loads it in an in-screen WebView, and shows a
 * dialog once a success page finishes loading. Sharing opens a social app's composer, reports the
 * attempt, and raises the shared flag so the next onResume binds the promotion and shows the
 * outcome.
 */
package com.github.kr328.clash

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.baozi.o_sase.R
import com.github.kr328.clash.common.compat.setAllowForceDarkCompat
import com.github.kr328.clash.common.compat.setLightNavigationBarCompat
import com.github.kr328.clash.common.compat.setLightStatusBarsCompat
import com.github.kr328.clash.common.compat.setSystemBarsTranslucentCompat
import com.github.kr328.clash.design.util.resolveThemedBoolean
import com.github.kr328.clash.design.util.resolveThemedColor
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * All screen state lives in these fields; views are not kept as fields but looked up again by id
 * in each handler.
 */
class PlanActivity : AppCompatActivity() {

    /**
     * Product id substituted into the order URL on purchase; it stays 0 until showPlans runs and
     * is chosen again on every showPlans call.
     */
    var pid = 0

    /**
     * Product ids of the first paid tab for its 31-, 186- and 372-day plans; the _200_ and _400_
     * sets below hold the same for the "200GB" and "400GB" products, and any slot stays 0 if the
     * response has no plan of that duration.
     */
    var pid_1 = 0
    var pid_2 = 0
    var pid_3 = 0
    var pid_200_1 = 0
    var pid_200_2 = 0
    var pid_200_3 = 0
    var pid_400_1 = 0
    var pid_400_2 = 0
    var pid_400_3 = 0

    // The shown tab's product type and the chosen period (1, 2, 3: one, six, twelve months) choose pid.
    var plan_type = "100GB"
    var period = 1

    /**
     * Set by a share method just before it opens the share app, so the following onResume knows to
     * bind the promotion; shareWay records which app, "facebook" or "twitter", is sent at that
     * point.
     */
    var shared: Boolean = false
    var shareWay: String = ""

    /**
     * Prices stay the strings the server sends; showPlans reads them as a number of cents, and an
     * empty string means no plan of that kind was loaded.
     */
    var plan_100_one_month_price: String = ""
    var plan_100_six_month_price: String = ""
    var plan_100_twelve_month_price: String = ""

    /**
     * Plan names shown after the price in each period row.
     */
    var plan_100_one_month_proname: String = ""
    var plan_100_six_month_proname: String = ""
    var plan_100_twelve_month_proname: String = ""

    var plan_200_one_month_price: String = ""
    var plan_200_six_month_price: String = ""
    var plan_200_twelve_month_price: String = ""

    var plan_200_one_month_proname: String = ""
    var plan_200_six_month_proname: String = ""
    var plan_200_twelve_month_proname: String = ""

    var plan_400_one_month_price: String = ""
    var plan_400_six_month_price: String = ""
    var plan_400_twelve_month_price: String = ""

    var plan_400_one_month_proname: String = ""
    var plan_400_six_month_proname: String = ""
    var plan_400_twelve_month_proname: String = ""

    /**
     * Order-page template from the product-info response, with {product_id} and {gift_id}
     * placeholders that the purchase branch fills; empty until that response succeeds.
     */
    var createorder_url: String = ""

    @SuppressLint("ResourceType")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Puts the screen in its loading state, then fires two independent requests whose
        // callbacks re-enable the tab buttons.
        super.onCreate(savedInstanceState)
        // the affiliate id in the share link is the signed-in user's id, the uid that UserAffShare sends
        aff_id = uid.toString()

        // Force-dark is turned off and the bars made translucent, with their colours taken from
        // the current theme's attributes.
        setAllowForceDarkCompat(window, false)
        setSystemBarsTranslucentCompat(window, true)
        window.statusBarColor = resolveThemedColor(this, android.R.attr.statusBarColor)
        window.navigationBarColor = resolveThemedColor(this, android.R.attr.navigationBarColor)

        // Light status-bar icons need API 23 and light navigation-bar icons API 27, so each is
        // applied only from that level up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setLightStatusBarsCompat(window, resolveThemedBoolean(this, android.R.attr.windowLightStatusBar))
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setLightNavigationBarCompat(window, resolveThemedBoolean(this, android.R.attr.windowLightNavigationBar))
        }



        // The layout must be set before any findViewById below, or the lookups find nothing.
        setContentView(R.layout.activity_plan)

        val btn_free = findViewById<Button>(R.id.btn_free)
        val btn_plan_1 = findViewById<Button>(R.id.btn_plan_1)
        val btn_plan_2 = findViewById<Button>(R.id.btn_plan_2)
        val btn_plan_3 = findViewById<Button>(R.id.btn_plan_3)
        val ll_free_info = findViewById<LinearLayout>(R.id.ll_free_info)
        val ll_free_active = findViewById<LinearLayout>(R.id.ll_free_active)
        val ll_free_plan = findViewById<LinearLayout>(R.id.ll_free_plan)

        val tv_plan_month_price = findViewById<TextView>(R.id.tv_plan_month_price)
        val tv_plan_six_month_price = findViewById<TextView>(R.id.tv_plan_six_month_price)
        val tv_plan_twelve_month_price = findViewById<TextView>(R.id.tv_plan_twelve_month_price)
        val tv_plan_month_desc = findViewById<TextView>(R.id.tv_plan_month_desc)
        val tv_plan_six_month_desc = findViewById<TextView>(R.id.tv_plan_six_month_desc)
        val tv_plan_twelve_month_desc = findViewById<TextView>(R.id.tv_plan_twelve_month_desc)

        val tv_plan_info_3 = findViewById<TextView>(R.id.tv_plan_info_3)
        val iv_plan_info_3 = findViewById<ImageView>(R.id.iv_plan_info_3)

        // The starting state matches the free tab: its info and activity panels are visible, while
        // the paid-plan panel and its extra info row are hidden.
        tv_plan_info_3.visibility = View.GONE
        iv_plan_info_3.visibility = View.GONE
        ll_free_info.visibility = View.VISIBLE
        ll_free_active.visibility = View.VISIBLE
        ll_free_plan.visibility = View.GONE

        val webview = findViewById<WebView>(R.id.webview)
        // The WebView stays hidden until the purchase button loads the order page into it.
        webview.visibility = View.GONE

        val loadingview = findViewById<com.github.loadingview.LoadingView>(R.id.loadingView)
        // The spinner runs until one of the two requests below finishes.
        loadingview.start()

        // Tabs stay disabled until a request completes, so no plan tab can be opened before any
        // data has arrived.
        btn_free.isEnabled = false
        btn_plan_1.isEnabled = false
        btn_plan_2.isEnabled = false
        btn_plan_3.isEnabled = false

        // Fetches every product with its plans off the main thread, since Android does not allow
        // network calls on the UI thread.
        Thread {
            Log.v("debugLog", "ProductInfo")
            try {
                val url = URL("https://api.service.example/Api/ProductInfo")

                val conn: HttpURLConnection = url.openConnection() as HttpURLConnection
                // Every request in this activity sends lang in a language header.
                conn.setRequestProperty("language", lang)
                conn.requestMethod = "GET"
                conn.connect()

                // Any status other than 200 skips parsing and shows the generic network-error
                // toast.
                if(conn.responseCode == 200){
                    val json = streamToJson(conn.inputStream)
                    Log.v("debugLog", "ProductInfo:" + json)
                    // The body's status field decides success; on anything else the server's msg
                    // text is shown instead.
                    val status = json.getString("status").toString()
                    if(status == "success"){
                        Log.v("debugLog", "ProductInfo:status->success")
                        // data.product_list is an array of products, each with a type and a plans
                        // array.
                        val product_list = json.getJSONObject("data").getJSONArray("product_list")

                        // Stored before the loop, so the order template is kept even if a later
                        // plan entry fails to parse.
                        createorder_url = json.getJSONObject("data").getString("createorder_url").toString()

                        val product_list_cnt = product_list.length()
                        if (product_list_cnt > 0) {
                            // Each plan of each product is sorted into one of nine slots by its
                            // product's type and its duration.
                            for (i in 0 until product_list_cnt) {
                                val productItem = product_list.getJSONObject(i)
                                val planItem = productItem.getJSONArray("plans")
                                val planItem_cnt = planItem.length()

                                if (planItem_cnt > 0) {
                                    for (j in 0 until planItem_cnt) {
                                        val planItem_data = planItem.getJSONObject(j)

                                        // the first tab's slots take the plans of the product that is neither 200GB nor 400GB;
                                        // planDesc is unused, but traffic and protype must be present
                                        val type = productItem.getString("type").toString()
                                        // Durations match exact day counts: 31, 186 and 372 select
                                        // the one-, six- and twelve-month slots, and any other
                                        // count is skipped; when two plans share a type and
                                        // duration, the later one in the array overwrites the
                                        // earlier.
                                        if (type != "200GB" && type != "400GB") {
                                            if (planItem_data.getInt("durationdate").toString() == "31") {
                                                plan_100_one_month_price = planItem_data.getString("price").toString()
                                                val planDesc = planItem_data.getString("traffic") + " / " + planItem_data.getInt("durationdate").toString() + " " + planItem_data.getString("protype")
                                                plan_100_one_month_proname = planItem_data.getString("proname").toString()
                                                pid_1 = planItem_data.getInt("id")
                                            } else if (planItem_data.getInt("durationdate").toString() == "186") {
                                                plan_100_six_month_price = planItem_data.getString("price").toString()
                                                val planDesc = planItem_data.getString("traffic") + " / " + planItem_data.getInt("durationdate").toString() + " " + planItem_data.getString("protype")
                                                plan_100_six_month_proname = planItem_data.getString("proname").toString()
                                                pid_2 = planItem_data.getInt("id")
                                            } else if (planItem_data.getInt("durationdate").toString() == "372") {
                                                plan_100_twelve_month_price = planItem_data.getString("price").toString()
                                                val planDesc = planItem_data.getString("traffic") + " / " + planItem_data.getInt("durationdate").toString() + " " + planItem_data.getString("protype")
                                                plan_100_twelve_month_proname = planItem_data.getString("proname").toString()
                                                pid_3 = planItem_data.getInt("id")
                                            }
                                        }
                                        // For example, a plan with durationdate 186 under a
                                        // product of type "200GB" skips the block above and lands
                                        // here, filling plan_200_six_month_price, its proname and
                                        // pid_200_2.
                                        if (productItem.getString("type").toString() == "200GB") {
                                            if (planItem_data.getInt("durationdate").toString() == "31") {
                                                plan_200_one_month_price = planItem_data.getString("price").toString()
                                                val planDesc = planItem_data.getString("traffic") + " / " + planItem_data.getInt("durationdate").toString() + " " + planItem_data.getString("protype")
                                                plan_200_one_month_proname = planItem_data.getString("proname").toString()
                                                pid_200_1 = planItem_data.getInt("id")
                                            } else if (planItem_data.getInt("durationdate").toString() == "186") {
                                                plan_200_six_month_price = planItem_data.getString("price").toString()
                                                val planDesc = planItem_data.getString("traffic") + " / " + planItem_data.getInt("durationdate").toString() + " " + planItem_data.getString("protype")
                                                plan_200_six_month_proname = planItem_data.getString("proname").toString()
                                                pid_200_2 = planItem_data.getInt("id")
                                            } else if (planItem_data.getInt("durationdate").toString() == "372") {
                                                plan_200_twelve_month_price = planItem_data.getString("price").toString()
                                                val planDesc = planItem_data.getString("traffic") + " / " + planItem_data.getInt("durationdate").toString() + " " + planItem_data.getString("protype")
                                                plan_200_twelve_month_proname = planItem_data.getString("proname").toString()
                                                pid_200_3 = planItem_data.getInt("id")
                                            }
                                        } else if (productItem.getString("type").toString() == "400GB") {
                                            if (planItem_data.getInt("durationdate").toString() == "31") {
                                                plan_400_one_month_price = planItem_data.getString("price").toString()
                                                val planDesc = planItem_data.getString("traffic") + " / " + planItem_data.getInt("durationdate").toString() + " " + planItem_data.getString("protype")
                                                plan_400_one_month_proname = planItem_data.getString("proname").toString()
                                                pid_400_1 = planItem_data.getInt("id")
                                            } else if (planItem_data.getInt("durationdate").toString() == "186") {
                                                plan_400_six_month_price = planItem_data.getString("price").toString()
                                                val planDesc = planItem_data.getString("traffic") + " / " + planItem_data.getInt("durationdate").toString() + " " + planItem_data.getString("protype")
                                                plan_400_six_month_proname = planItem_data.getString("proname").toString()
                                                pid_400_2 = planItem_data.getInt("id")
                                            } else if (planItem_data.getInt("durationdate").toString() == "372") {
                                                plan_400_twelve_month_price = planItem_data.getString("price").toString()
                                                val planDesc = planItem_data.getString("traffic") + " / " + planItem_data.getInt("durationdate").toString() + " " + planItem_data.getString("protype")
                                                plan_400_twelve_month_proname = planItem_data.getString("proname").toString()
                                                pid_400_3 = planItem_data.getInt("id")
                                            }
                                        }
                                        // Logs every plan, including those whose duration matched
                                        // no slot.
                                        Log.v("debugLog", "plans:" + productItem.getString("type") + " | " + planItem_data.getString("proname"))
                                    }
                                }

                            }
                        }
                        // Back on the UI thread the buttons are enabled and showPlans fills the
                        // rows for the default plan_type "100GB" and period 1, though the paid
                        // panel stays hidden until a plan tab is tapped.
                        runOnUiThread {
                            btn_free.isEnabled = true
                            btn_plan_1.isEnabled = true
                            btn_plan_2.isEnabled = true
                            btn_plan_3.isEnabled = true
                            showPlans()
                            tv_plan_month_desc.text = "${resources.getString(R.string.zachary_plan_monthly)}"
                            tv_plan_six_month_desc.text = "${resources.getString(R.string.zachary_plan_semi_annually)}"
                            tv_plan_twelve_month_desc.text = "${resources.getString(R.string.zachary_plan_annually)}"
                            loadingview.stop()
                        }
                    }
                    else{
                        // A well-formed reply with a non-success status re-enables the tabs with
                        // whatever plan fields are still empty and shows the server's message.
                        runOnUiThread {
                            val errmsg = json.getString("msg").toString()
                            btn_free.isEnabled = true
                            btn_plan_1.isEnabled = true
                            btn_plan_2.isEnabled = true
                            btn_plan_3.isEnabled = true
                            loadingview.stop()
                            Toast.makeText(this, errmsg, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                else{
                    runOnUiThread {
                        btn_free.isEnabled = true
                        btn_plan_1.isEnabled = true
                        btn_plan_2.isEnabled = true
                        btn_plan_3.isEnabled = true
                        loadingview.stop()
                        Toast.makeText(this, resources.getString(R.string.zachary_dialog_network_error), Toast.LENGTH_SHORT).show()
                    }
                }
                // Reached only when nothing above threw.
                conn.disconnect()
            } catch (e: Exception) {
                // JSON errors end up here too, such as a missing key or a durationdate that is not
                // a number; plan fields stored before the throw keep their values, but showPlans
                // is not called.
                runOnUiThread {
                    btn_free.isEnabled = true
                    btn_plan_1.isEnabled = true
                    btn_plan_2.isEnabled = true
                    btn_plan_3.isEnabled = true
                    loadingview.stop()
                    Log.v("debugLog", "请求网络异常" + e.message)
                    Toast.makeText(this, resources.getString(R.string.zachary_dialog_network_error), Toast.LENGTH_SHORT).show()
                }
            }

        }.start()

        // /Api/IncentivePlan
        val loadingview2 = findViewById<com.github.loadingview.LoadingView>(R.id.loadingView)
        // Same id as the spinner above, so this is the same LoadingView: whichever request
        // finishes first stops it and enables the buttons while the other may still be running.
        loadingview2.start()

        btn_free.isEnabled = false
        btn_plan_1.isEnabled = false
        btn_plan_2.isEnabled = false
        btn_plan_3.isEnabled = false

        val tv_free_shareinfo = findViewById<TextView>(R.id.tv_free_shareinfo)
        val tv_free_content = findViewById<TextView>(R.id.tv_free_content)
        val tv_free_totalgift = findViewById<TextView>(R.id.tv_free_totalgift)
        val tv_free_totalreg = findViewById<TextView>(R.id.tv_free_totalreg)
        // Loads the free-tab texts for this user, with uid passed as a query parameter.
        Thread {
            Log.v("debugLog", "IncentivePlan：" + uid)
            try {
                val url = URL("https://api.service.example/Api/IncentivePlan?uid=$uid")

                val conn: HttpURLConnection = url.openConnection() as HttpURLConnection
                conn.requestMethod = "GET"
                conn.setRequestProperty("language", lang)
                conn.connect()

                if(conn.responseCode == 200){
                    val json = streamToJson(conn.inputStream)
                    Log.v("debugLog", "IncentivePlan:" + json)
                    val status = json.getString("status").toString()
                    if(status == "success"){
                        Log.v("debugLog", "IncentivePlan:status->success")
                        val incentData = json.getJSONObject("data")

                        // The four values are copied as sent into the free tab's share info,
                        // content, total-gift and total-registration texts.
                        runOnUiThread {
                            btn_free.isEnabled = true
                            btn_plan_1.isEnabled = true
                            btn_plan_2.isEnabled = true
                            btn_plan_3.isEnabled = true
                            loadingview2.stop()
                            tv_free_shareinfo.text = incentData.getString("shareinfo").toString()
                            tv_free_content.text = incentData.getString("content").toString()
                            tv_free_totalgift.text = incentData.getString("totalgift").toString()
                            tv_free_totalreg.text = incentData.getString("totalreg").toString()
                        }
                    }
                    else{
                        // Non-success status: the server's msg is shown and the free-tab texts
                        // keep their layout defaults.
                        runOnUiThread {
                            val errmsg = json.getString("msg").toString()
                            btn_free.isEnabled = true
                            btn_plan_1.isEnabled = true
                            btn_plan_2.isEnabled = true
                            btn_plan_3.isEnabled = true
                            loadingview2.stop()
                            Toast.makeText(this, errmsg, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                else{
                    runOnUiThread {
                        btn_free.isEnabled = true
                        btn_plan_1.isEnabled = true
                        btn_plan_2.isEnabled = true
                        btn_plan_3.isEnabled = true
                        loadingview2.stop()
                        Toast.makeText(this, resources.getString(R.string.zachary_dialog_network_error), Toast.LENGTH_SHORT).show()
                    }
                }
                // Reached only when the request and parsing above completed without throwing.
                conn.disconnect()
            }
            catch (e: Exception) {
                // Any failure, from connecting to a missing data key, shows the generic
                // network-error toast.
                runOnUiThread {
                    btn_free.isEnabled = true
                    btn_plan_1.isEnabled = true
                    btn_plan_2.isEnabled = true
                    btn_plan_3.isEnabled = true
                    loadingview2.stop()
                    Log.v("debugLog", "请求网络异常" + e.message)
                    Toast.makeText(this, resources.getString(R.string.zachary_dialog_network_error), Toast.LENGTH_SHORT).show()
                }
            }
        }.start()

    }

    /**
     * Click dispatcher keyed on the view id; it looks up its views on every call and does nothing
     * for a null view or an id not listed.
     */
    fun onClick(v: View?) {
        val rl_plan_one_month = findViewById<RelativeLayout>(R.id.rl_plan_one_month)
        val rl_plan_six_month = findViewById<RelativeLayout>(R.id.rl_plan_six_month)
        val rl_plan_twelve_month = findViewById<RelativeLayout>(R.id.rl_plan_twelve_month)

        val btn_free = findViewById<Button>(R.id.btn_free)
        val btn_plan_1 = findViewById<Button>(R.id.btn_plan_1)
        val btn_plan_2 = findViewById<Button>(R.id.btn_plan_2)
        val btn_plan_3 = findViewById<Button>(R.id.btn_plan_3)

        val ll_free_info = findViewById<LinearLayout>(R.id.ll_free_info)
        val ll_free_active = findViewById<LinearLayout>(R.id.ll_free_active)
        val ll_free_plan = findViewById<LinearLayout>(R.id.ll_free_plan)

        val tv_plan_month_price = findViewById<TextView>(R.id.tv_plan_month_price)
        val tv_plan_six_month_price = findViewById<TextView>(R.id.tv_plan_six_month_price)
        val tv_plan_twelve_month_price = findViewById<TextView>(R.id.tv_plan_twelve_month_price)
        val tv_plan_month_desc = findViewById<TextView>(R.id.tv_plan_month_desc)
        val tv_plan_six_month_desc = findViewById<TextView>(R.id.tv_plan_six_month_desc)
        val tv_plan_twelve_month_desc = findViewById<TextView>(R.id.tv_plan_twelve_month_desc)

        val btn_share_fb = findViewById<Button>(R.id.btn_share_fb)
        val btn_share_tw = findViewById<Button>(R.id.btn_share_tw)

        val tv_plan_info_3 = findViewById<TextView>(R.id.tv_plan_info_3)
        val iv_plan_info_3 = findViewById<ImageView>(R.id.iv_plan_info_3)

        when(v?.id) {
            R.id.iv_back -> {
                finish()
            }
            // Both share buttons send the same text, with aff_link's {affid} placeholder replaced
            // by aff_id, set from uid in onCreate; an exception from starting the share is only
            // logged.
            R.id.btn_share_tw -> {
                try {
                    shareTwitter("the best vpn #ensign_vpn \n " + aff_link.replace("{affid}", aff_id))
                } catch (e: java.lang.Exception) {
                    Log.v("debugLog", "Twitter Exception:" + e.message)
                }
            }
            R.id.btn_share_fb -> {
                try {
                    shareFaceBook("the best vpn #ensign_vpn \n " + aff_link.replace("{affid}", aff_id))
                } catch (e: java.lang.Exception) {
                    Log.v("debugLog", "Facebook Exception:" + e.message)
                }
            }
            // For example, with pid 17 {product_id} becomes "17" and {gift_id} becomes empty; pid
            // is whatever the last showPlans call chose, or 0 if showPlans has not run yet.
            R.id.btn_purchase -> {
                val url_temp = createorder_url.replace("{product_id}", pid.toString()).replace("{gift_id}", "")
                Log.v("debugLog", "url_temp:$url_temp")
                val webview = findViewById<WebView>(R.id.webview)
                // The WebView is shown over the screen and the settings below are applied again on
                // every purchase tap.
                webview.visibility = View.VISIBLE

                val webSettings = webview.settings
                // JavaScript, DOM storage, pop-up windows and multiple windows are enabled so the
                // order page can run its own scripts and open windows.
                webSettings.javaScriptEnabled = true
                webSettings.setAppCacheEnabled(true)
                webSettings.cacheMode = WebSettings.LOAD_DEFAULT
                webSettings.setAppCachePath(this.cacheDir.path)
                // Zoom is switched off, while wide viewport plus overview mode fit the page to the
                // screen width.
                webSettings.setSupportZoom(false)
                webSettings.builtInZoomControls = false
                webSettings.displayZoomControls = false
                webSettings.blockNetworkImage = false
                webSettings.loadsImagesAutomatically = true
                // The Safe Browsing setter exists only from API 26.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    webSettings.safeBrowsingEnabled = true // Enable Safe Browsing
                }
                webSettings.useWideViewPort = true
                webSettings.loadWithOverviewMode = true

                webSettings.javaScriptCanOpenWindowsAutomatically = true
                webSettings.domStorageEnabled = true
                webSettings.setSupportMultipleWindows(true)
                webSettings.loadWithOverviewMode = true
                webSettings.setGeolocationEnabled(true)
                webSettings.setAllowFileAccess(true)

                webview.fitsSystemWindows = true
                webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)

                webview.loadUrl(url_temp)
                // Only page-finished events are acted on; onPageStarted just passes through to the
                // base class.
                webview.webViewClient = object: WebViewClient(){
                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        super.onPageStarted(view, url, favicon)
                    }

                    override fun onPageFinished(view: WebView, url: String?) {
                        super.onPageFinished(view, url)
                        Log.v("debugLog", "onPageFinished:" + url)
                        // Payment counts as done once a finished page's URL contains
                        // /Home/Success; confirm closes this screen, while cancel leaves the
                        // WebView open.
                        if(url != null && url.contains("/Home/Success")){
                            val builder = AlertDialog.Builder(this@PlanActivity)
                            builder.setTitle(resources.getString(R.string.zachary_dialog_title_info))
                            builder.setMessage(resources.getString(R.string.zachary_plan_pay_success))

                            builder.setPositiveButton(resources.getString(R.string.zachary_dialog_confirm)) { dialog, which ->
                                finish()
                            }

                            builder.setNegativeButton(resources.getString(R.string.zachary_dialog_cancel)) { dialog, which ->
                            }

                            builder.create().show()
                        }
                    }
                }
            }
            // The tapped tab gets 16sp white text and the others 14sp grey; each tab branch
            // repeats this pattern.
            R.id.btn_free -> {
                btn_free.textSize = 16F
                btn_plan_1.textSize = 14F
                btn_plan_2.textSize = 14F
                btn_plan_3.textSize = 14F

                btn_free.setTextColor(Color.parseColor("#ffffff"))
                btn_plan_1.setTextColor(Color.parseColor("#666666"))
                btn_plan_2.setTextColor(Color.parseColor("#666666"))
                btn_plan_3.setTextColor(Color.parseColor("#666666"))

                tv_plan_info_3.visibility = View.GONE
                iv_plan_info_3.visibility = View.GONE
                // The free tab shows the incentive panels and hides the paid-plan panel; plan_type
                // and pid are left unchanged.
                ll_free_info.visibility = View.VISIBLE
                ll_free_active.visibility = View.VISIBLE
                ll_free_plan.visibility = View.GONE



            }
            // Each paid tab shows the plan panel, sets plan_type and calls showPlans so the rows
            // and pid follow the new type; the chosen period and its highlight carry over from the
            // previous tab.
            R.id.btn_plan_1 -> {
                btn_free.textSize = 14F
                btn_plan_1.textSize = 16F
                btn_plan_2.textSize = 14F
                btn_plan_3.textSize = 14F

                btn_free.setTextColor(Color.parseColor("#666666"))
                btn_plan_1.setTextColor(Color.parseColor("#ffffff"))
                btn_plan_2.setTextColor(Color.parseColor("#666666"))
                btn_plan_3.setTextColor(Color.parseColor("#666666"))

                // The extra info row reads the unlimited-traffic string here and "200" or "400"
                // plus the GB unit on the other two tabs.
                tv_plan_info_3.text = resources.getString(R.string.zachary_plan_unlimit)
                tv_plan_info_3.visibility = View.VISIBLE
                iv_plan_info_3.visibility = View.VISIBLE
                ll_free_info.visibility = View.GONE
                ll_free_active.visibility = View.GONE
                ll_free_plan.visibility = View.VISIBLE

                plan_type = "100GB"
                showPlans()
                tv_plan_month_desc.text = resources.getString(R.string.zachary_plan_monthly)
                tv_plan_six_month_desc.text = resources.getString(R.string.zachary_plan_semi_annually)
                tv_plan_twelve_month_desc.text = resources.getString(R.string.zachary_plan_annually)
            }
            R.id.btn_plan_2 -> {
                btn_free.textSize = 14F
                btn_plan_1.textSize = 14F
                btn_plan_2.textSize = 16F
                btn_plan_3.textSize = 14F

                btn_free.setTextColor(Color.parseColor("#666666"))
                btn_plan_1.setTextColor(Color.parseColor("#666666"))
                btn_plan_2.setTextColor(Color.parseColor("#ffffff"))
                btn_plan_3.setTextColor(Color.parseColor("#666666"))

                tv_plan_info_3.text = "200 ${resources.getString(R.string.zachary_plan_desc_GB)}"
                tv_plan_info_3.visibility = View.VISIBLE
                iv_plan_info_3.visibility = View.VISIBLE
                ll_free_info.visibility = View.GONE
                ll_free_active.visibility = View.GONE
                ll_free_plan.visibility = View.VISIBLE

                plan_type = "200GB"
                showPlans()
                tv_plan_month_desc.text = resources.getString(R.string.zachary_plan_monthly)
                tv_plan_six_month_desc.text = resources.getString(R.string.zachary_plan_semi_annually)
                tv_plan_twelve_month_desc.text = resources.getString(R.string.zachary_plan_annually)
            }
            R.id.btn_plan_3 -> {
                btn_free.textSize = 14F
                btn_plan_1.textSize = 14F
                btn_plan_2.textSize = 14F
                btn_plan_3.textSize = 16F

                btn_free.setTextColor(Color.parseColor("#666666"))
                btn_plan_1.setTextColor(Color.parseColor("#666666"))
                btn_plan_2.setTextColor(Color.parseColor("#666666"))
                btn_plan_3.setTextColor(Color.parseColor("#ffffff"))

                tv_plan_info_3.text = "400 ${resources.getString(R.string.zachary_plan_desc_GB)}"
                tv_plan_info_3.visibility = View.VISIBLE
                iv_plan_info_3.visibility = View.VISIBLE
                ll_free_info.visibility = View.GONE
                ll_free_active.visibility = View.GONE
                ll_free_plan.visibility = View.VISIBLE

                plan_type = "400GB"
                showPlans()
                tv_plan_month_desc.text = resources.getString(R.string.zachary_plan_monthly)
                tv_plan_six_month_desc.text = resources.getString(R.string.zachary_plan_semi_annually)
                tv_plan_twelve_month_desc.text = resources.getString(R.string.zachary_plan_annually)
            }
            // A green background marks the chosen period row; period 1, 2 or 3 then indexes the
            // pid triples in showPlans, and switching tabs keeps both the period and the
            // highlight.
            R.id.btn_plan_one_month -> {
                rl_plan_one_month.background = resources?.getDrawable(R.drawable.bg_radius_10_green)
                rl_plan_six_month.background = resources?.getDrawable(R.drawable.bg_radius_10)
                rl_plan_twelve_month.background = resources?.getDrawable(R.drawable.bg_radius_10)

                period = 1
                showPlans()
            }
            R.id.btn_plan_six_month -> {
                rl_plan_one_month.background = resources?.getDrawable(R.drawable.bg_radius_10)
                rl_plan_six_month.background = resources?.getDrawable(R.drawable.bg_radius_10_green)
                rl_plan_twelve_month.background = resources?.getDrawable(R.drawable.bg_radius_10)

                period = 2
                showPlans()
            }
            R.id.btn_plan_twelve_month -> {
                rl_plan_one_month.background = resources?.getDrawable(R.drawable.bg_radius_10)
                rl_plan_six_month.background = resources?.getDrawable(R.drawable.bg_radius_10)
                rl_plan_twelve_month.background = resources?.getDrawable(R.drawable.bg_radius_10_green)

                period = 3
                showPlans()
            }
        }
    }

    /**
     * Runs on every return to this screen; shared is raised only by the share methods, so an
     * ordinary resume sends no request.
     */
    override fun onResume() {
        super.onResume()

        if(shared) {
            // shareWay is copied on the UI thread before the thread starts, so the request uses
            // the value held at resume time.
            val share_way = shareWay
            Thread {
                Log.v("debugLog", "checkShare")
                // Cleared when the thread starts so later resumes don't bind again; only the catch
                // below sets it back.
                shared = false
                try {
                    val url = URL("https://api.service.example/Api/UserPromotionBind")

                    val conn: HttpURLConnection = url.openConnection() as HttpURLConnection
                    conn.requestMethod = "POST"
                    conn.doOutput = true
                    // Connecting may take at most 3000 ms; no read timeout is set.
                    conn.connectTimeout = 3000
                    conn.setRequestProperty("uuid", "")
                    conn.setRequestProperty("language", lang)
                    // A form-style body, for example "uid=42&shareway=twitter" for user 42 after a
                    // Twitter share.
                    val requestData = "uid=" + uid + "&shareway=" + share_way
                    val osw = BufferedWriter(
                        OutputStreamWriter(
                            conn.outputStream,
                            "UTF-8"
                        )
                    )
                    osw.write(requestData)
                    // Closing the writer flushes the body into the request before the response is
                    // read.
                    osw.close()

                    // Getting the output stream has already opened the connection, and
                    // URLConnection ignores connect() on an open connection.
                    conn.connect()

                    if(conn.responseCode == 200){
                        val json = streamToJson(conn.inputStream)
                        Log.v("debugLog", "ProductInfo:" + json)
                        val status = json.getString("status").toString()
                        if(status == "success"){
                            val shareStatus = json.getJSONObject("data")
                            // IsShareSuccess equal to 1 shows the success dialog and any other
                            // integer the failure dialog; in both dialogs the two buttons only
                            // dismiss.
                            val isShared = shareStatus.getInt("IsShareSuccess")
                            if(isShared == 1) {
                                runOnUiThread {
                                    val builder = AlertDialog.Builder(this@PlanActivity)
                                    builder.setTitle(resources.getString(R.string.zachary_dialog_title_info))
                                    builder.setMessage(resources.getString(R.string.zachary_dialog_text_success))

                                    builder.setPositiveButton(resources.getString(R.string.zachary_dialog_confirm)) { dialog, which ->
                                    }

                                    builder.setNegativeButton(resources.getString(R.string.zachary_dialog_cancel)) { dialog, which ->
                                    }

                                    builder.create().show()
                                }
                            }
                            else{
                                runOnUiThread {
                                    val builder = AlertDialog.Builder(this@PlanActivity)
                                    builder.setTitle(resources.getString(R.string.zachary_dialog_title_info))
                                    builder.setMessage(resources.getString(R.string.zachary_dialog_text_fail))

                                    builder.setPositiveButton(resources.getString(R.string.zachary_dialog_confirm)) { dialog, which ->
                                    }

                                    builder.setNegativeButton(resources.getString(R.string.zachary_dialog_cancel)) { dialog, which ->
                                    }

                                    builder.create().show()
                                }
                            }
                        } else{
                            // A non-success status gives the generic network-error toast rather
                            // than the server's msg.
                            runOnUiThread {
                                Toast.makeText(this, resources.getString(R.string.zachary_dialog_network_error), Toast.LENGTH_SHORT).show()
                            }
                        }
                    } else{
                        // A non-200 reply shows the try-again toast, but shared stays cleared, so
                        // no retry follows on resume.
                        runOnUiThread {
                            Toast.makeText(this, resources.getString(R.string.zachary_dialog_network_error_and_try_again), Toast.LENGTH_SHORT).show()
                        }
                    }

                    conn.disconnect()
                } catch (e: Exception) {
                    // Bound again on the next resume.
                    shared = true
                    runOnUiThread {
                        Log.v("debugLog", e.message.toString())
                        Toast.makeText(this, resources.getString(R.string.zachary_dialog_network_error_and_try_again), Toast.LENGTH_SHORT).show()
                    }
                }

            }.start()
        }
    }

    /**
     * Opens the Facebook composer directly with the given text and, if it is installed, records a
     * share attempt; otherwise only a toast is shown.
     */
    fun shareFaceBook(description: String?) {
        Log.v("debugLog:", "shareFaceBook:" + description)
        var facebookAppFound = false
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.putExtra(Intent.EXTRA_TEXT, description)
        shareIntent.type = "text/plain"
        // Lists the activities that accept plain-text ACTION_SEND and aims the intent at one whose
        // class name starts with the composer alias, with the last match winning if there are
        // several; this skips the system chooser.
        val matches = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY)
        for (info in matches) {
            Log.v("debugLog", info.activityInfo.name)
            if (info.activityInfo.name.startsWith("com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias")) {
                shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name)
                facebookAppFound = true
            }
        }
        // shared and shareWay are set before startActivity so that the onResume after the user
        // comes back sees them.
        if (facebookAppFound == true) {
            shared = true
            shareWay = "facebook"
            // Reports the attempt to UserAffShare in parallel with opening the app; every outcome
            // is only logged or ignored, and shared stays set whether or not this report succeeds.
            Thread {
                Log.v("debugLog", "checkShare")
                val share_way = "facebook"
                try {
                    val url = URL("https://api.service.example/Api/UserAffShare")

                    val conn: HttpURLConnection = url.openConnection() as HttpURLConnection
                    conn.requestMethod = "POST"
                    conn.doOutput = true
                    conn.connectTimeout = 3000
                    conn.setRequestProperty("uuid", "")
                    conn.setRequestProperty("language", lang)
                    // Same body layout as the bind request, with shareway fixed to "facebook".
                    val requestData = "uid=" + uid + "&shareway=" + share_way
                    val osw = BufferedWriter(OutputStreamWriter(conn.outputStream,"UTF-8"))
                    osw.write(requestData)
                    osw.close()

                    conn.connect()

                    if(conn.responseCode == 200){
                        val json = streamToJson(conn.inputStream)
                        Log.v("debugLog", "ProductInfo:" + json)
                        val status = json.getString("status").toString()
                        if(status == "success"){
                            // success
                        } else{
                            runOnUiThread(EmptyRunnable)
                        }
                    } else{
                        runOnUiThread(EmptyRunnable)
                    }

                    conn.disconnect()
                } catch (e: Exception) {
                    runOnUiThread {
                        Log.v("debugLog", e.message.toString())
                    }
                }

            }.start()
            // Starts the explicitly targeted composer while the report thread may still be
            // running.
            startActivity(shareIntent)
        } else {
            Toast.makeText(this,"Facebook app isn't found",Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Same flow as shareFaceBook, but aimed at the Twitter composer activity and reporting
     * shareway "twitter".
     */
    fun shareTwitter(description: String?) {
        Log.v("debugLog:", "shareTwitter:" + description)
        var twitterAppFound = false
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.putExtra(Intent.EXTRA_TEXT, description)
        shareIntent.type = "text/plain"
        // The first matching activity whose class name starts with the composer class becomes the
        // target; with several matches the last one wins.
        val matches = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY)
        for (info in matches) {
            Log.v("debugLog", info.activityInfo.name)
            if (info.activityInfo.name.startsWith("com.twitter.composer.ComposerActivity")) {
                shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name)
                twitterAppFound = true
            }
        }
        // When the composer is found, the flags are raised before leaving so onResume can bind the
        // promotion afterwards.
        if (twitterAppFound == true) {
            shared = true
            shareWay = "twitter"
            Thread {
                Log.v("debugLog", "checkShare")
                val share_way = "twitter"
                try {
                    val url = URL("https://api.service.example/Api/UserAffShare")

                    val conn: HttpURLConnection = url.openConnection() as HttpURLConnection
                    conn.requestMethod = "POST"
                    conn.doOutput = true
                    conn.connectTimeout = 3000
                    conn.setRequestProperty("uuid", "")
                    conn.setRequestProperty("language", lang)
                    val requestData = "uid=" + uid + "&shareway=" + share_way
                    val osw = BufferedWriter(OutputStreamWriter(conn.outputStream,"UTF-8"))
                    osw.write(requestData)
                    osw.close()

                    conn.connect()

                    if(conn.responseCode == 200){
                        val json = streamToJson(conn.inputStream)
                        Log.v("debugLog", "ProductInfo:" + json)
                        val status = json.getString("status").toString()
                        if(status == "success"){
                            // success
                        } else{
                            runOnUiThread(EmptyRunnable)
                        }
                    } else{
                        runOnUiThread(EmptyRunnable)
                    }

                    conn.disconnect()
                } catch (e: Exception) {
                    runOnUiThread {
                        Log.v("debugLog", e.message.toString())
                    }
                }

            }.start()
            // Launched right after the report thread starts; the two do not wait for each other.
            startActivity(shareIntent)
        } else {
            Log.v("debugLog", "Twitter app isn't found")
            Toast.makeText(this,"Twitter app isn't found",Toast.LENGTH_LONG).show()
        }
    }

    // The period rows show the shown product type's prices, and pid follows that type and the chosen period.
    fun showPlans() {
        // Each array holds price then name for one, six and twelve months, so row i reads the
        // price at 2*i and the name at 2*i+1; any plan_type other than "200GB" or "400GB" uses the
        // first tab's fields.
        val plans = when (plan_type) {
            "200GB" -> arrayOf(plan_200_one_month_price, plan_200_one_month_proname, plan_200_six_month_price,
                plan_200_six_month_proname, plan_200_twelve_month_price, plan_200_twelve_month_proname)
            "400GB" -> arrayOf(plan_400_one_month_price, plan_400_one_month_proname, plan_400_six_month_price,
                plan_400_six_month_proname, plan_400_twelve_month_price, plan_400_twelve_month_proname)
            else -> arrayOf(plan_100_one_month_price, plan_100_one_month_proname, plan_100_six_month_price,
                plan_100_six_month_proname, plan_100_twelve_month_price, plan_100_twelve_month_proname)
        }
        // Row ids in period order, matching the array pairs above.
        val rows = arrayOf(R.id.tv_plan_month_price, R.id.tv_plan_six_month_price, R.id.tv_plan_twelve_month_price)
        for (i in 0..2) {
            // no price while the period isn't sold or the plans aren't loaded yet
            val cents = plans[2 * i].toDoubleOrNull()
            // For example, the price "1999" gives 1999.0 / 100 = 19.99, shown as the unit string
            // followed by "19.99 / " and the name, while "1000" shows as "10.0".
            findViewById<TextView>(rows[i]).text =
                if (cents == null) "" else "${resources.getString(R.string.zachary_plan_unit)}${cents / 100} / ${plans[2 * i + 1]}"
        }
        // period must be 1 to 3, the only values onClick assigns; period 2 on the "400GB" tab
        // picks pid_400_2, and a slot with no loaded plan gives 0.
        pid = when (plan_type) {
            "200GB" -> arrayOf(pid_200_1, pid_200_2, pid_200_3)
            "400GB" -> arrayOf(pid_400_1, pid_400_2, pid_400_3)
            else -> arrayOf(pid_1, pid_2, pid_3)
        }[period - 1]
    }

    /**
     * Reads the whole body as UTF-8, joins its lines without separators, trims spaces and control
     * characters at both ends, and parses one JSON object; a body that is not an object throws
     * JSONException into the caller's catch.
     */
    fun streamToJson(inputStream: InputStream): JSONObject {
        val data = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
        val jsonString = StringBuilder()
        // use closes the reader, and with it the response stream, even if reading throws.
        data.use { for (line in it.lineSequence()) {
            jsonString.append(line)
        } }

        return JSONObject(jsonString.toString().trim { it <= ' ' })
    }

}

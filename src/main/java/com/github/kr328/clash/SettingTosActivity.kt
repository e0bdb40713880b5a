/*
 * Loads the page held in the shared web_url into a full-screen WebView, with a back button that
 * closes the screen. SettingActivity sets web_url just before it starts this activity, so the page
 * shown is whichever link was tapped last. onCreate first styles the system bars, then inflates
 * the layout, configures the WebView and starts loading. The attached WebViewClient keeps
 * navigation inside this view and logs page load events.
 */
package com.github.kr328.clash

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.graphics.Bitmap
import androidx.appcompat.app.AppCompatActivity
import com.baozi.o_sase.R
import com.github.kr328.clash.common.compat.setAllowForceDarkCompat
import com.github.kr328.clash.common.compat.setLightNavigationBarCompat
import com.github.kr328.clash.common.compat.setLightStatusBarsCompat
import com.github.kr328.clash.common.compat.setSystemBarsTranslucentCompat
import com.github.kr328.clash.design.util.resolveThemedBoolean
import com.github.kr328.clash.design.util.resolveThemedColor

class SettingTosActivity : AppCompatActivity() {
    /**
     * The back arrow is the only id handled here; other views and a null view do nothing.
     */
    fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_back -> {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setAllowForceDarkCompat(window, false)
        // With translucent bars, content can lie under the status and navigation bars; the WebView
        // offsets this with fitsSystemWindows further down.
        setSystemBarsTranslucentCompat(window, true)

        window.statusBarColor = resolveThemedColor(android.R.attr.statusBarColor)
        window.navigationBarColor = resolveThemedColor(android.R.attr.navigationBarColor)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setLightStatusBarsCompat(window, resolveThemedBoolean(android.R.attr.windowLightStatusBar))
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setLightNavigationBarCompat(
                window,
                resolveThemedBoolean(android.R.attr.windowLightNavigationBar)
            )
        }

        setContentView(R.layout.activity_setting_tos)
        // The WebView is made visible here in case the layout starts it hidden.
        val mwebview = findViewById<WebView>(R.id.webview)
        mwebview.visibility = View.VISIBLE
        // These settings belong to this WebView alone, so each change below affects only this
        // screen.
        val defaultWebSettings = mwebview.getSettings()
        // 设置启用或禁用对JavaScript的运行时支持。
        defaultWebSettings.javaScriptEnabled = true
        // 启用或禁用应用程序缓存。
        defaultWebSettings.setAppCacheEnabled(true)
        // 设置加载内容时要使用的自定义缓存模式。
        defaultWebSettings.cacheMode = WebSettings.LOAD_DEFAULT
        // 设置一个字符串，表示此web视图中的应用程序缓存路径。
        defaultWebSettings.setAppCachePath("$cacheDir")

        // 设置WebView是否支持使用屏幕上的放大控件进行缩放。
        defaultWebSettings.setSupportZoom(false)
        // 设置WebView是否应该使用其内置的缩放机制。
        defaultWebSettings.setBuiltInZoomControls(false)
        // 设置显示WebView的显示缩放控件
        defaultWebSettings.setDisplayZoomControls(false)
        // 如果设置为true，WebView将不会加载网络图像资源。
        defaultWebSettings.setBlockNetworkImage(false)
        //如果设置为true，WebView将自动加载图像资源。
        defaultWebSettings.setLoadsImagesAutomatically(true)
        // Safe Browsing can only be set from API 26, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //启用或禁用使用安全浏览功能检查URL。
            defaultWebSettings.setSafeBrowsingEnabled(true)
        }
        //设置WebView是否支持viewport元标签指定的宽视口。
        defaultWebSettings.setUseWideViewPort(true)
        // 设置WebView是否应在概览模式下加载页面
        defaultWebSettings.setLoadWithOverviewMode(true)
        //设置JavaScript是否可以在没有用户手势的情况下打开窗口。
        defaultWebSettings.javaScriptCanOpenWindowsAutomatically = true
        //设置以确定是否启用DOM存储API。
        defaultWebSettings.domStorageEnabled = true
        //设置WebView是否使用支持多窗口的浏览器窗口
        defaultWebSettings.setSupportMultipleWindows(true)
        //设置WebView是否应在概览模式下加载页面
        defaultWebSettings.setLoadWithOverviewMode(true)
        //设置是否启用地理位置。
        defaultWebSettings.setGeolocationEnabled(true)
        //启用或禁用WebView访问文件数据。
        defaultWebSettings.setAllowFileAccess(true)
        // This pads the WebView clear of the translucent system bars set up at the top of
        // onCreate.
        mwebview.fitsSystemWindows = true
        // A hardware layer renders the WebView on the GPU; the null paint means no extra paint
        // effects.
        mwebview.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        //通过传过来的url，加载指定链接
        mwebview.loadUrl(web_url)
        /* 添加webViewClient的一系列设置 */
        //不跳转网页而是本webview中加载
        mwebview.webViewClient = object : WebViewClient() {
            // The base handler runs first, then each finished URL is logged at verbose level under
            // the debugLog tag.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.v("debugLog", "onPageFinished:" + url)
            }

            // Runs as each load begins, passing through to the base handler before logging the
            // URL.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Log.v("debugLog", "onPageFinished:" + url)
            }
        }
    }
}

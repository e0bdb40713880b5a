/*
 * Support screen that sets translucent, theme-colored system bars, shows its layout and configures
 * the Crisp chat SDK with a website id from string resources. Its onClick opens Crisp's
 * ChatActivity for the online chat row and finishes on the back icon; other views are ignored.
 */
package com.github.kr328.clash

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.baozi.o_sase.R
import com.github.kr328.clash.common.compat.setAllowForceDarkCompat
import com.github.kr328.clash.common.compat.setLightNavigationBarCompat
import com.github.kr328.clash.common.compat.setLightStatusBarsCompat
import com.github.kr328.clash.common.compat.setSystemBarsTranslucentCompat
import com.github.kr328.clash.design.util.resolveThemedBoolean
import com.github.kr328.clash.design.util.resolveThemedColor
import im.crisp.client.ChatActivity
import im.crisp.client.Crisp

class SupportActivity : AppCompatActivity() {
    /**
     * A null view or an unmatched id does nothing.
     */
    fun onClick(view: View?) {
        val myID: Int? = view?.id
        if (myID != null) {
            when (myID) {
                R.id.ll_online_chat -> {
                    Log.v("debugLog", "ll_online_chat：")
                    startActivity(Intent(this, ChatActivity::class.java))
                }
                R.id.iv_back -> {
                    finish()
                }
            }
        }
    }
    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setAllowForceDarkCompat(window, false)
            setSystemBarsTranslucentCompat(window, true)
        }
        // Bar colors and light-icon flags are read from the current theme's attributes, so they
        // follow whichever theme this activity uses.
        window.statusBarColor = resolveThemedColor(this, android.R.attr.statusBarColor)
        window.navigationBarColor = resolveThemedColor(this, android.R.attr.navigationBarColor)
        // Light status bar icons need API 23 and light navigation bar icons need API 27, hence the
        // two separate version checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setLightStatusBarsCompat(window, resolveThemedBoolean(this, android.R.attr.windowLightStatusBar))
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setLightNavigationBarCompat(
                    window,
                    resolveThemedBoolean(this, android.R.attr.windowLightNavigationBar)
            )
        }
        setContentView(R.layout.activity_support)


        // Crisp is configured during onCreate, so by the time a user can tap the chat row, the
        // configuration has already run.
        Crisp.configure(this, getString(R.string.crisp_website_id))

    }


}

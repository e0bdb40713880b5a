/*
 * Shows the account settings screen and routes every tap through onClick by the tapped view's id.
 * Deleting the config and logging out first ask for confirmation, and only the positive button
 * runs DeleteVpnListener or DialogActionListener. The about, terms and privacy rows set the shared
 * web_url and then open SettingTosActivity, which loads whatever web_url holds when it is created,
 * so web_url must be assigned before startActivity. onCreate styles the system bars from the theme
 * before inflating the layout, then shows auto_open_game on a switch.
 */
package com.github.kr328.clash

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Switch
import androidx.appcompat.app.AppCompatActivity
import com.baozi.o_sase.R
import com.github.kr328.clash.common.compat.setAllowForceDarkCompat
import com.github.kr328.clash.common.compat.setLightNavigationBarCompat
import com.github.kr328.clash.common.compat.setLightStatusBarsCompat
import com.github.kr328.clash.common.compat.setSystemBarsTranslucentCompat
import com.github.kr328.clash.design.util.resolveThemedBoolean
import com.github.kr328.clash.design.util.resolveThemedColor

class SettingActivity : AppCompatActivity() {
    /**
     * A null view gives a null id, which matches no branch, so the tap is ignored.
     */
    fun onClick(view: View?) {
        when (view?.id) {
            R.id.ll_del_vpn -> {
                val dialog = AlertDialog.Builder(this)
                dialog.setTitle(resources.getString(R.string.zachary_dialog_title_info))
                dialog.setMessage(resources.getString(R.string.zachary_setting_config_delete_title))
                dialog.setPositiveButton(resources.getString(R.string.zachary_dialog_confirm), DeleteVpnListener(this))
                // The empty negative handler just lets the dialog dismiss, so the config is left
                // untouched.
                dialog.setNegativeButton(resources.getString(R.string.zachary_dialog_cancel), DialogInterface.OnClickListener { _, _ ->
                })
                dialog.create().show()
            }
            R.id.ll_about_us -> {
                // web_url is shared state that SettingTosActivity reads in its onCreate, so it has
                // to be set before the activity starts.
                web_url = "https://www.app-homepage.example/"
                startActivity(Intent(this, SettingTosActivity::class.java))
            }
            R.id.ll_tos -> {
                web_url = tos_link_cn

                startActivity(Intent(this, SettingTosActivity::class.java))
            }
            R.id.ll_privacy -> {
                web_url = privacy_link_cn

                startActivity(Intent(this, SettingTosActivity::class.java))
            }
            // Same confirm pattern as deleting the config: only the positive button runs the
            // sign-out, the account screen's (DialogActionListener).
            R.id.btn_logout -> {
                var dialog = AlertDialog.Builder(this)
                dialog.setTitle("提示")
                dialog.setMessage("确定要退出当前用户吗？")
                dialog.setPositiveButton(resources.getString(R.string.zachary_dialog_ok), DialogActionListener(this))
                dialog.setNegativeButton(resources.getString(R.string.zachary_dialog_cancel), DialogInterface.OnClickListener { _, _ -> })
                dialog.create().show()
            }
            R.id.ll_engine_settings -> startActivity(Intent(this, SettingsActivity::class.java))
            R.id.iv_back -> {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window flags are set before setContentView so the layout is first drawn with
        // translucent bars and force dark turned off.
        setAllowForceDarkCompat(window, false)
        setSystemBarsTranslucentCompat(window, true)

        window.statusBarColor = resolveThemedColor(android.R.attr.statusBarColor)
        window.navigationBarColor = resolveThemedColor(android.R.attr.navigationBarColor)

        // Light status bar icons are applied only from API 23, and light navigation bar icons only
        // from API 27.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setLightStatusBarsCompat(window, resolveThemedBoolean(android.R.attr.windowLightStatusBar))
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setLightNavigationBarCompat(
                window,
                resolveThemedBoolean(android.R.attr.windowLightNavigationBar)
            )
        }
        setContentView(R.layout.activity_setting)

        val switch = findViewById<Switch>(R.id.switch_open)

        // The switch starts checked only when auto_open_game is exactly "1"; any other value
        // leaves it off.
        switch.isChecked = auto_open_game == "1"
        // The listener is attached after the initial isChecked is set, so restoring the saved
        // state does not fire AutoOpenGameListener.
        switch.setOnCheckedChangeListener(AutoOpenGameListener(this@SettingActivity))
    }
}

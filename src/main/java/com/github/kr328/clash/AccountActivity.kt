/*
 * Shows the account screen: onCreate inflates the layout, shows the shared email, name and
 * last_name values, and gives each row a click action. Most rows start their own Activity. The
 * privacy and terms rows set web_url just before starting SettingTosActivity. The logout row goes
 * through onClick, which asks for confirmation in a dialog whose confirm button is handled by
 * DialogActionListener and whose cancel button only closes it.
 */
package com.github.kr328.clash

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.baozi.o_sase.R

class AccountActivity : AppCompatActivity() {

    override fun onResume() {
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        val ll_logout = findViewById<LinearLayout>(R.id.ll_logout)
        // Routed through onClick, which switches on the view id, so this row's id must stay
        // R.id.ll_logout for the dialog to show.
        ll_logout.setOnClickListener { onClick(it) }
        val ll_last_name = findViewById<LinearLayout>(R.id.ll_last_name)
        ll_last_name.setOnClickListener {
        }

        // Each of these rows opens its screen.
        for ((row, screen) in listOf(R.id.ll_password to PasswordActivity::class.java, R.id.ll_plan to PlanActivity::class.java,
                R.id.ll_setting to SettingActivity::class.java, R.id.ll_support to SupportActivity::class.java)) {
            // Each click builds a new explicit Intent for the class paired with the row id.
            findViewById<LinearLayout>(row).setOnClickListener { startActivity(Intent(this, screen)) }
        }

        // Each legal row opens the page viewer on its page address.
        val ll_privacy = findViewById<LinearLayout>(R.id.ll_privacy)
        ll_privacy.setOnClickListener {
            web_url = "https://www.app.example/terms/privacy.html"
            startActivity(Intent(this, SettingTosActivity::class.java))
        }

        val ll_tos = findViewById<LinearLayout>(R.id.ll_tos)
        ll_tos.setOnClickListener {
            web_url = "https://www.app.example/terms/tos.html"
            startActivity(Intent(this, SettingTosActivity::class.java))
        }

        val tv_email = findViewById<TextView>(R.id.tv_email)
        // These texts are set only in onCreate; onResume does not refresh them, so later changes
        // show only when the screen is created again.
        tv_email.text = email
        val tv_name = findViewById<TextView>(R.id.tv_name)
        tv_name.text = name
        val tv_last_name = findViewById<TextView>(R.id.tv_last_name)
        tv_last_name.text = last_name
    }

    fun onClick(v: View?) {
        // A null view or any other id matches no branch and does nothing.
        when (v?.id) {
            R.id.ll_logout -> {
                AlertDialog.Builder(this)
                    .setMessage("确定要退出当前用户吗？")
                    .setPositiveButton("确定", DialogActionListener(this))
                    .setNegativeButton("取消", null)
                    .show()
            }

        }
    }
}

/*
 * Shows an error dialog after a failed sign-in request. Retry hands off to RetryLoginListener.
 * Cancel enables the sign-in button again, which LoginActivity disabled.
 */
package com.github.kr328.clash

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.Button

internal class LoginErrorRunnable(private val activity: LoginActivity, private val loginButton: Button
) : Runnable {

    override fun run() {
        val alertDialogBuilder = AlertDialog.Builder(activity)
        alertDialogBuilder
            .setTitle("错误")
            .setMessage("").setPositiveButton("重试", RetryLoginListener(activity))
            .setNegativeButton("取消", DialogInterface.OnClickListener { dialog, which ->
                loginButton.setEnabled(true)

            })
        alertDialogBuilder.create().show()

    }

}

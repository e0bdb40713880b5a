package com.github.kr328.clash

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.Button

internal class CodeActivityLambda2(private val activity: LoginActivity, private val error_tip: Button
) : Runnable {

    override fun run() {
        val alertDialogBuilder = AlertDialog.Builder(activity)
        alertDialogBuilder
            .setTitle("错误")
            .setMessage("").setPositiveButton("重试", RetryLoginListener(activity))
            .setNegativeButton("取消", DialogInterface.OnClickListener { dialog, which ->
                error_tip.setEnabled(true)

            })
        val dia = alertDialogBuilder.create()
        dia.show()

    }

}

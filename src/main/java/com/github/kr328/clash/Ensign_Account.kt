package com.github.kr328.clash

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import com.baozi.o_sase.R

// The end of the account flows: a signed-in session goes on to the main screen; a register or
// reset shows its result before the sign-in screen.

/** Goes on to the main screen with the session in the globals (a fresh sign-in or a stored user). */
fun GetUserSubscribe(act: Activity) {
    isLogin = true
    login_number = email
    bearer_token = access_token
    act.startActivity(Intent(act, Zachary_MainActivity::class.java))
}

/** The result of a register or reset ([type] 1) with the password to remember; confirm opens sign-in. */
fun inputAlertDialogPasswd(activity: CodeActivity, type: Int, title: String, passwd: String) {
    AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(activity.getString(R.string.account_password_note, passwd))
        .setCancelable(false)
        .setPositiveButton(R.string.account_confirm, DialogActionListener(activity))
        .show()
}

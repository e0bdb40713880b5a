package com.github.kr328.clash

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.Accounts
import standin.StandIn

// Shared steps of the account screens' tests: the stand-in, waiting for the app's threads, and a
// registered user made through the stand-in's own register flow.

fun waitFor(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** The next activity the app starts (from any thread). */
fun nextStarted(): Intent {
    var intent: Intent? = null
    waitFor("an activity to start") {
        intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        intent != null
    }
    return intent!!
}

/** Waits for a dialog other than [previous] and returns it. */
fun nextDialog(previous: AlertDialog? = null): AlertDialog {
    waitFor("a dialog") { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !== previous && it.isShowing } }
    return ShadowAlertDialog.getLatestAlertDialog()
}

fun AlertDialog.press(which: Int) {
    getButton(which).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The code the stand-in last "sent by SMS" to [phone]. */
fun smsCode(phone: String): String = Accounts.smsLog.last { phone in it }.takeLast(6)

/** A phone user of the stand-in, registered with [password]. */
fun registered(phone: String, password: String): String {
    StandIn.start()
    Accounts.sendCode(phone, "register")
    Accounts.setPassword("register", phone, Accounts.md5("reyo$password"), smsCode(phone))
    return phone
}

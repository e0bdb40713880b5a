/*
 * Runs on PhoneActivity's UI thread with the verification-code result. Outcome 0 comes only from a
 * code-200 reply, and every other value takes the failure branch. Prepending "" turns the message
 * into a String for the toast.
 */
package com.github.kr328.clash

import android.content.Intent
import android.widget.Button
import android.widget.Toast

class PhoneResultRunnable internal constructor(
    private val activity: PhoneActivity,
    private val message: String,
    private val button: Button,
    private val outcome: Int
) : Runnable {
    /**
     * Both outcomes show the message and re-enable the button; on success (outcome 0) the code
     * screen opens.
     */
    public override fun run() {
        when (outcome) {
            0 -> {
                Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show()
                button.isEnabled = true
                activity.startActivity(Intent(activity, CodeActivity::class.java))
                return
            }
            else -> {
                Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show()
                button.isEnabled = true
            }
        }
    }

}

package com.github.kr328.clash

import android.widget.Button
import android.widget.Toast

class PasswordResultRunnable internal constructor(
    private val button: Button,
    private val activity: PasswordActivity,
    private val message: String,
    private val outcome: Int
) : Runnable {
    /**
     * Both outcomes show the message and re-enable the button; outcome only selects which branch
     * runs.
     */
    public override fun run() {
        when (outcome) {
            0 -> {
                button.isEnabled = true
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                return
            }
            else -> {
                button.isEnabled = true
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

}

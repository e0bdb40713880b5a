package com.github.kr328.clash

import android.widget.Button
import android.widget.Toast

class PhoneResultRunnable internal constructor(
    private val activity: PhoneActivity,
    private val message: String,
    private val button: Button,
    private val classId: Int
) : Runnable {
    /**
     * Both outcomes show the message and re-enable the button; classId only selects which branch
     * runs.
     */
    public override fun run() {
        when (classId) {
            0 -> {
                Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show()
                button.isEnabled = true
                return
            }
            else -> {
                Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show()
                button.isEnabled = true
            }
        }
    }

}

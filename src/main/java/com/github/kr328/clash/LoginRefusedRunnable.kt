package com.github.kr328.clash

import android.widget.Button
import android.widget.Toast

/** A refused sign-in: shows the server's message and re-enables the sign-in button. */
internal class LoginRefusedRunnable(
    private val activity: LoginActivity,
    private val message: String,
    private val button: Button
) : Runnable {
    override fun run() {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        button.isEnabled = true
    }
}

/*
 * Holds two top-level helpers: one wires an ActivityBarLayout's close button to finish its
 * Activity and shows the Activity title in the bar, the other throws IllegalArgumentException with
 * the given message when a condition is false.
 */
package com.bumptech.glide.util

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.baozi.o_sase.R
import com.github.kr328.clash.design.view.ActivityBarLayout

fun applyFrom(owner: ActivityBarLayout, context: Context) {
    // A Context that is not an Activity has nothing to finish or take a title from, so nothing is
    // wired.
    if (context !is Activity)
        return

    owner.findViewById<ImageView>(R.id.activity_bar_close_view)?.setOnClickListener { context.finish() }
    owner.findViewById<TextView>(R.id.activity_bar_title_view)?.text = context.title
}

fun checkArgument(expression: Boolean, message: String?) {
    if (!expression)
        throw IllegalArgumentException(message)
}

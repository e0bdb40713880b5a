package com.github.kr328.clash.design

import android.content.Context
import android.view.View
import android.widget.Toast
import com.github.kr328.clash.design.ui.Surface
import com.github.kr328.clash.design.util.InsetsListener
import kotlinx.coroutines.channels.Channel

/**
 * A screen's view side: its [root] view, the [surface] its bindings pad themselves by, and the [requests]
 * channel through which its views ask the activity for work. Bindings read `surface` and `requests` as
 * fields and through their getters.
 */
abstract class Design<R>(val context: Context) {
    abstract val root: View

    @JvmField
    val surface = Surface()

    @JvmField
    val requests: Channel<R> = Channel(Channel.UNLIMITED)

    fun getSurface(): Surface = surface

    fun getRequests(): Channel<R> = requests

    // duration: 0 short, anything above it long
    fun showToast(resId: Int, duration: Int) {
        Toast.makeText(context, resId, if (duration > 0) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    /** Keeps [surface]'s insets to those of the window that [view] is in. */
    protected fun followInsets(view: View) {
        view.setOnApplyWindowInsetsListener(InsetsListener({ surface.setInsets(it) }, true))
    }
}

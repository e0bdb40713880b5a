package com.github.kr328.clash.design.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/** A clickable row of a settings page, showing its text (android:text). */
open class ActionLabel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {
    init {
        isClickable = true
        isFocusable = true
    }
}

package com.github.kr328.clash.design.view

import android.content.Context
import android.util.AttributeSet

/** A clickable row of a menu dialog, a larger [ActionLabel]. */
class LargeActionLabel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ActionLabel(context, attrs)

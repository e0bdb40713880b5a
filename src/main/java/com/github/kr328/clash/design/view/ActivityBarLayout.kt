package com.github.kr328.clash.design.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.bumptech.glide.util.applyFrom

/** The bar at the top of a design page: its close button finishes the activity, its title is the activity's. */
class ActivityBarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    override fun onFinishInflate() {
        super.onFinishInflate()
        applyFrom(this, context)
    }
}

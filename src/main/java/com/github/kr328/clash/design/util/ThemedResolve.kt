/*
 * Reads theme attributes as a color or a boolean, following references through to the final value.
 */
package com.github.kr328.clash.design.util

import android.content.Context
import android.util.TypedValue

// Values of the current theme's attributes, callable as `context.resolveX(attr)` and as `resolveX(context, attr)`.

fun Context.resolveThemedColor(attr: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    // A missing attribute leaves both resourceId and data at 0, so the color returned is 0.
    return if (value.resourceId != 0) getColor(value.resourceId) else value.data
}

fun Context.resolveThemedBoolean(attr: Int): Boolean {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    // Any non-zero data reads as true; a missing attribute reads as false.
    return value.data != 0
}

/**
 * Both forms compile to static methods taking (Context, int), so their JVM names must differ.
 */
@JvmName("resolveThemedColorOf")
fun resolveThemedColor(context: Context, attr: Int): Int = context.resolveThemedColor(attr)

@JvmName("resolveThemedBooleanOf")
fun resolveThemedBoolean(context: Context, attr: Int): Boolean = context.resolveThemedBoolean(attr)

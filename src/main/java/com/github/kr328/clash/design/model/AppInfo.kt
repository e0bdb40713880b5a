package com.github.kr328.clash.design.model

import android.graphics.drawable.Drawable

/** An installed app as the access-control list shows it. */
data class AppInfo(
    val packageName: String,
    val label: String,
    val icon: Drawable,
    val installTime: Long,
    val updateTime: Long,
)

package com.github.kr328.clash.design

import android.content.Context
import android.view.View
import android.widget.FrameLayout

/** The page shown when the installed package is damaged; each request carries a URL to open. */
class ApkBrokenDesign(context: Context) : Design<ApkBrokenDesign.Request>(context) {
    class Request(val url: String)

    override val root: View = FrameLayout(context)
}

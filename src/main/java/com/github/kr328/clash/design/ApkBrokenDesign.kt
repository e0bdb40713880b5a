package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.baozi.o_sase.R

/** The page shown when the installed package is damaged; its link asks for the URL it carries to be opened. */
class ApkBrokenDesign(context: Context) : Design<ApkBrokenDesign.Request>(context) {
    class Request(val url: String)

    override val root: View = LayoutInflater.from(context).inflate(R.layout.design_apk_broken, null, false)

    init {
        val link = root.findViewById<TextView>(R.id.apk_broken_link)
        link.setOnClickListener { requests.trySend(Request(link.text.toString())) }
    }
}

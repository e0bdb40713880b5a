/*
 * Builds a popup menu on an anchor view whose three items each send a selection request to the
 * access-control design's request channel.
 */
package com.github.kr328.clash.design.component

import android.content.Context
import android.view.View
import android.widget.PopupMenu
import com.github.kr328.clash.design.AccessControlDesign

/** The access-control page's popup menu: each item sends its request to the design. */
class AccessControlMenu(context: Context, anchor: View, design: AccessControlDesign) {
    @JvmField
    val menu = PopupMenu(context, anchor)

    init {
        val items = mapOf(
            "全选" to AccessControlDesign.Request.SelectAll,
            "全不选" to AccessControlDesign.Request.SelectNone,
            "反选" to AccessControlDesign.Request.SelectInvert,
        )
        // Items are added by title only, so a click finds its request by looking its title up in
        // the same map.
        items.keys.forEach { menu.menu.add(it) }
        // The click counts as handled only when trySend queued the request.
        menu.setOnMenuItemClickListener { item ->
            design.requests.trySend(items.getValue(item.title.toString())).isSuccess
        }
    }
}

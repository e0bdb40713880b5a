/*
 * Access-control screen whose root is a frame holding one image view, which anchors the
 * AccessControlMenu.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.github.kr328.clash.design.component.AccessControlMenu

/** The per-app access-control page; its menu button opens [menu]. */
class AccessControlDesign(context: Context) : Design<AccessControlDesign.Request>(context) {
    enum class Request {
        SelectAll, SelectNone, SelectInvert
    }

    /**
     * The menu's anchor view; it has no image or click handler set in this class.
     */
    private val menuView = ImageView(context)

    override val root: View = FrameLayout(context).apply { addView(menuView) }

    /**
     * Created on first access, after construction has finished, with this design passed in as the
     * menu's owner.
     */
    val menu: AccessControlMenu by lazy { AccessControlMenu(context, menuView, this) }
}

/*
 * Array adapter for a game's zones that shades the row at selectedPosition with
 * games_zone_selected and leaves every other row transparent.
 */
package com.github.kr328.clash

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.baozi.o_sase.R

/**
 * The zones of a game; the row at selectedPosition is highlighted. It starts at the selected zone.
 */
class ZoneAdapter(context: Context, private val resourceId: Int, zones: List<AllGameActivity.Game_Zone>) :
    ArrayAdapter<AllGameActivity.Game_Zone>(context, resourceId, zones) {

    /**
     * Index of the first zone whose zoneID equals the current selection, or -1 if none matches, in
     * which case no row is shaded.
     */
    var selectedPosition: Int = zones.indexOfFirst { it.zoneID == select_zone_id }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(resourceId, parent, false)
        val name = view.findViewById<TextView>(R.id.zone_name)
        name.text = getItem(position)!!.zoneName
        // The background is set in both branches because convertView may be a recycled row that
        // was shaded before.
        view.setBackgroundColor(
            if (position == selectedPosition) context.getColor(R.color.games_zone_selected) else Color.TRANSPARENT
        )
        return view
    }
}

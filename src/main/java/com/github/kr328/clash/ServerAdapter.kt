/*
 * Binds Server entries to rows of the given layout, showing each node's name and reusing row views
 * through a ViewHolder kept in the view's tag. Every getView call also starts a ServerLatencyProbe
 * thread with the row's server and holder, recycled rows included.
 */
package com.github.kr328.clash

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.baozi.o_sase.R

class ServerAdapter(context: Context, resourceId: Int, objects: List<Server>) :
    ArrayAdapter<Any?>(context, resourceId, objects) {
    private val resourceId: Int

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view: View
        val viewHolder: ViewHolder

        // The adapter is typed Any?, so items are cast back to Server; any other item type would
        // throw ClassCastException.
        val server: Server = getItem(position) as Server

        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(resourceId, parent, false)
            val server_name : TextView = view.findViewById(R.id.server_name)
            val server_latency : TextView = view.findViewById(R.id.server_latency)

            viewHolder = ViewHolder(server_name, server_latency)
            view.setTag(viewHolder)
        } else {
            view = convertView
            // A recycled view already carries the holder attached when it was inflated.
            viewHolder = view.tag as ViewHolder
        }

        Thread(ServerLatencyProbe(server, viewHolder)).start()

        viewHolder.server_name.text = server.node_name;
        return view
    }

    init {
        this.resourceId = resourceId
    }

    inner class ViewHolder(server_name : TextView, server_latency : TextView) {
        val server_name : TextView
        val server_latency: TextView

        init {
            this.server_name = server_name
            this.server_latency = server_latency
        }
    }
}

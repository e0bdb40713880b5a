/*
 * Shows each pair of a caller-owned mutable list as one row with a key, a value and a delete view.
 * values is public and is the adapter's only data: binding reads a pair by position, getItemCount
 * reads its size, and RemoveEntryListener edits the same list and notifies this adapter.
 */
package com.github.kr328.clash.design.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baozi.o_sase.R

/** The rows of an editable key-to-value map; each row's delete button removes it from [values]. */
class EditableTextMapAdapter(
    private val context: Context,
    @JvmField val values: MutableList<Pair<String, String>>,
) : RecyclerView.Adapter<EditableTextMapAdapter.Holder>() {
    class Holder(root: View) : RecyclerView.ViewHolder(root) {
        val key: TextView = root.findViewById(R.id.key_text_view)
        val value: TextView = root.findViewById(R.id.value_text_view)
        val delete: View = root.findViewById(R.id.delete_view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.adapter_editable_text_map, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val pair = values[position]
        holder.key.text = pair.first
        holder.value.text = pair.second
        // The listener holds the pair, not the position, so it finds the row by value when
        // clicked; of two equal pairs, the first one is removed.
        holder.delete.setOnClickListener(RemoveEntryListener(this, pair))
    }

    override fun getItemCount(): Int = values.size
}

/*
 * Lists per-day word totals using the same row layout as the group list. Each TextCount's text
 * fills the title view, and its count follows a fixed prefix in the second view. setData replaces
 * the list and refreshes it, and rows are recycled through a ViewHolder on the row tag.
 */
package com.cyleto.russiantool.core.collection.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.cyleto.russiantool.R
import com.cyleto.russiantool.model.TextCount

class WordGroupDayAdapter(context: Context) : BaseAdapter() {
    private var days: List<TextCount>? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    fun setData(days: List<TextCount>?) {
        this.days = days
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return days?.size ?: 0
    }

    /**
     * Returns no item, so NewWordDayFragment reads the tapped day from its own list by position
     * instead of asking the adapter.
     */
    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        // Every row reports id 0, so row ids cannot tell one row from another.
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val contentView: View
        if (convertView == null) {
            contentView = inflater.inflate(R.layout.collection_item_lv_collectiongroup, parent, false)
            holder = ViewHolder()
            holder.titleView = contentView.findViewById(R.id.tv_title)
            holder.idView = contentView.findViewById(R.id.tv_id)
            contentView.tag = holder
        } else {
            contentView = convertView
            holder = convertView.tag as ViewHolder
        }
        holder.titleView!!.text = days!![position].text
        holder.idView!!.text = "生词 " + days!![position].count
        return contentView
    }

    class ViewHolder {
        var titleView: TextView? = null
        var idView: TextView? = null
    }
}

/*
 * Feeds a ListView of word groups, showing each group's title and a count read from a parallel
 * array. setData replaces the group list and the counts together, then refreshes the list. getView
 * reuses recycled rows through a ViewHolder stored on the row tag.
 */
package com.cyleto.russiantool.core.collection.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.cyleto.russiantool.R
import com.cyleto.russiantool.model.CollectionGroup

import java.util.ArrayList

class WordGroupAdapter(context: Context) : BaseAdapter() {
    private var groups: List<CollectionGroup>? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Indexed by group id, not by list position, so each listed group's id has to be a valid index
     * into this array.
     */
    private var counts: IntArray? = null

    fun setData(groups: ArrayList<CollectionGroup>?, counts: IntArray?) {
        this.groups = groups
        this.counts = counts
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return groups?.size ?: 0
    }

    override fun getItem(position: Int): CollectionGroup {
        return groups!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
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
        holder.titleView!!.text = groups!![position].title
        // For example, a group with id 3 shown at position 1 displays the fixed prefix followed by
        // counts[3].
        holder.idView!!.text = "生词 " + counts!![groups!![position].id]
        return contentView
    }

    /**
     * Caches the row's two TextViews so that recycled rows skip findViewById.
     */
    class ViewHolder {
        var titleView: TextView? = null
        var idView: TextView? = null
    }
}

/*
 * Lists search suggestions, with each row showing a keyword and its meaning on a single line.
 * setWords replaces the list reference and redraws. Until it is first called, getCount returns
 * zero, so the list view does not request rows or items.
 */
package com.cyleto.russiantool.core.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.model.SuggestBean

class SuggestAdapter(context: Context) : BaseAdapter() {
    /**
     * This stays null until setWords is called. getItem and getView dereference it with !!.
     */
    private var words: List<SuggestBean>? = null

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    fun setWords(words: List<SuggestBean>) {
        this.words = words
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return words?.size ?: 0
    }

    override fun getItem(position: Int): SuggestBean {
        return words!![position]
    }

    override fun getItemId(position: Int): Long {
        // Every row reports the same id, 0.
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = inflater.inflate(R.layout.home_fragment_suggest_item, parent, false)
            holder = ViewHolder()
            holder.wordView = view.findViewById(R.id.word_item)
            holder.explanationView = view.findViewById(R.id.v)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        holder.wordView!!.text = words!![position].keyword
        // Newlines become semicolons so a multi-line meaning fits one row. For example, "a\nb" is
        // shown as "a;b".
        holder.explanationView!!.text = words!![position].meaning.replace("\n", ";")
        return view
    }

    class ViewHolder {
        var wordView: TextView? = null
        var explanationView: TextView? = null
    }
}

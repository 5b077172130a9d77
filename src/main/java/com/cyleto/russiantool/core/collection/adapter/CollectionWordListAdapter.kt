/*
 * Backs a ListView of collected words. setWords stores the list and refreshes the view. getView
 * puts each row's word through TextFormatter.highlightStress and renders the result as HTML. Rows
 * are recycled, with their TextView cached in a ViewHolder on the row's tag.
 */
package com.cyleto.russiantool.core.collection.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.cyleto.russiantool.R
import com.cyleto.russiantool.helper.TextFormatter
import com.cyleto.russiantool.model.CollectionWord

class CollectionWordListAdapter(private val context: Context) : BaseAdapter() {
    /**
     * Null until setWords is called, and getCount then reports 0.
     */
    private var words: List<CollectionWord>? = null

    fun setWords(words: List<CollectionWord>?) {
        this.words = words
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return words?.size ?: 0
    }

    override fun getItem(position: Int): CollectionWord {
        return words!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val view: View
        // A new row is inflated only when there is no recycled one to reuse. Inflating with
        // attachToRoot false applies the parent's layout params without adding the row to the
        // parent.
        if (convertView == null) {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.collection_item_lv_know_word, parent, false)
            holder = ViewHolder()
            holder.wordView = view.findViewById(R.id.tv_word_item_lv_know_word)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        holder.wordView!!.text = Html.fromHtml(TextFormatter.highlightStress(words!![position].word))

        return view
    }

    inner class ViewHolder {
        var wordView: TextView? = null
    }

}

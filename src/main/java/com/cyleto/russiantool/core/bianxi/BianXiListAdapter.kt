/*
 * ListView adapter showing the title of each ArticleBean in the list given to setWords, which
 * replaces the whole list and makes the ListView redraw. getView inflates bianxi_item_lv only when
 * no recycled row is passed and keeps the row's TextView in a ViewHolder tag, so recycled rows
 * skip findViewById.
 */
package com.cyleto.russiantool.core.bianxi

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.model.ArticleBean

class BianXiListAdapter(private val context: Context) : BaseAdapter() {
    private var words: List<ArticleBean>? = null


    fun setWords(data: List<ArticleBean>) {
        this.words = data
        notifyDataSetChanged()
    }

    /**
     * Reports zero rows until setWords is called, so getItem and getView, which assume a list, are
     * not reached before then.
     */
    override fun getCount(): Int {
        return if (words != null) {
            words!!.size
        } else {
            0
        }
    }

    override fun getItem(position: Int): ArticleBean {
        return words!![position]
    }


    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val view: View
        if (convertView == null) {
            holder = ViewHolder()
            view = LayoutInflater.from(context).inflate(R.layout.bianxi_item_lv, null)
            holder.textView = view.findViewById(R.id.bianxi_item_lv_word)
            view.setTag(holder)
        } else {
            holder = convertView.getTag() as ViewHolder
            view = convertView
        }
        holder.textView!!.text = words!![position].title
        return view
    }

    private class ViewHolder {
        var textView: TextView? = null
    }
}

/*
 * Feeds a ListView with one row per letter, showing how many words in that row are still to learn,
 * how many are learned and how many there are in total. Callers hand in the totals and unlearns
 * arrays. Each getView reads both arrays at the same position, together with
 * WordDatabase.getLetters() at that position. Inflated row views are reused through a ViewHolder
 * kept in the view's tag.
 */
package com.cyleto.russiantool.core.words

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.db.WordDatabase

/**
 * 词汇列表适配器
 */
class WordListAdapter : BaseAdapter() {

    /**
     * Indexed by row position. It stays null until setTotals is called, and while it is null
     * getCount returns 0, so the list is empty.
     */
    private var totals: IntArray? = null
    private var unlearns: IntArray? = null

    /**
     * This does not refresh the list. Call setUnlearns afterwards so that notifyDataSetChanged
     * picks up both arrays together.
     */
    fun setTotals(totals: IntArray) {
        this.totals = totals
    }

    fun setUnlearns(unlearns: IntArray) {
        this.unlearns = unlearns
        notifyDataSetChanged()
    }

    /**
     * The row count follows totals only, so unlearns and WordDatabase.getLetters() must hold at least
     * as many entries or getView fails.
     */
    override fun getCount(): Int = totals?.size ?: 0

    /**
     * Returns the total word count for the row, or null before setTotals has been called.
     */
    override fun getItem(position: Int): Int? = totals?.get(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder
        val view: View

        // A new row view is inflated and its four TextViews are looked up once. A recycled view
        // brings its holder back from the tag.
        if (convertView == null) {
            view = LayoutInflater.from(parent?.context).inflate(
                R.layout.word_item_lv_word_list, parent, false
            )
            holder = ViewHolder().apply {
                categoryView = view.findViewById(R.id.tvleibie)
                unlearnView = view.findViewById(R.id.tvshengci)
                learnsView = view.findViewById(R.id.tvlearnwords)
                totalsView = view.findViewById(R.id.tvallwords)
            }
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        val itemData = WordDatabase.getLetters()[position].toUpperCase()
        holder.categoryView.text = itemData
        // unlearns must be set before the list first draws a row, or the !! throws.
        holder.unlearnView.text = unlearns!![position].toString()
        // The learned count is derived: for example, a total of 40 with 15 unlearned shows 25.
        holder.learnsView.text = (totals!![position] - unlearns!![position]).toString()
        holder.totalsView.text = totals!![position].toString()

        return view
    }

    class ViewHolder {
        lateinit var categoryView: TextView
        lateinit var unlearnView: TextView
        lateinit var learnsView: TextView
        lateinit var totalsView: TextView
    }
}

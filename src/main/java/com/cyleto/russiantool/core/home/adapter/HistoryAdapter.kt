/*
 * Shows a list of word strings in a RecyclerView and turns taps and long presses on a row into
 * callbacks that carry the word itself. Each bound row stores its adapter position in its view
 * tag. The adapter is the one click and long-click handler for every row, and it reads that tag
 * back to look up the word. setWords and removeWord change the backing list and then redraw every
 * row, so positions in the tags stay in step with the list.
 */
package com.cyleto.russiantool.core.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyleto.russiantool.R

class HistoryAdapter: RecyclerView.Adapter<HistoryAdapter.ViewHolder>(), View.OnClickListener, View.OnLongClickListener {

    private val words = ArrayList<String>()

    private var wordClickListener: WordClickListener? = null
    private var wordLongClickListener: WordLongClickListener? = null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.titleView?.text = words[position]
        // The position saved here is the only link from a clicked view back to its word in onClick
        // and onLongClick.
        holder.itemView.tag = position
    }

    override fun getItemCount(): Int {
        return words.size
    }

    override fun onClick(v: View?) {
        val position = v?.tag as Int
        // This range check drops a tag that no longer fits the list. For example, if removeWord
        // shrinks the list to 2 words while a row still carries tag 2, the click is ignored.
        if (position > -1 && position < words.size) {
            wordClickListener?.onWordClick(words[position])
        }
    }

    override fun onLongClick(v: View?): Boolean {
        val position = v?.tag as Int
        if (position > -1 && position < words.size) {
            wordLongClickListener?.onWordLongClick(words[position])
        }
        // Returning true consumes the long press even when no listener is set, so no ordinary
        // click follows it.
        return true
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.home_main_fragment_history_item, parent, false)
        // One adapter instance handles the clicks for all rows, which is why the position has to
        // travel in the tag.
        itemView.setOnClickListener(this)
        itemView.setOnLongClickListener(this)
        return ViewHolder(itemView)
    }

    fun setWords(list: List<String>?) {
        words.clear()
        // A null or empty list leaves the adapter empty instead of failing.
        if (list != null && list.isNotEmpty()) {
            words.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun removeWord(word: String) {
        // Only the first entry equal to the word is removed. If the word is absent, nothing
        // changes, but the list still redraws.
        words.remove(word)
        notifyDataSetChanged()
    }

    fun setOnWordClickListener(listener: WordClickListener?) {
        wordClickListener = listener
    }

    fun setOnWordLongClickListener(listener: WordLongClickListener?) {
        wordLongClickListener = listener
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val titleView: TextView? = itemView.findViewById<TextView>(R.id.word_item)
    }

    interface WordClickListener {
        fun onWordClick(word: String)
    }

    interface WordLongClickListener {
        fun onWordLongClick(word: String)
    }
}

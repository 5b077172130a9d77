/*
 * RecyclerView adapter that lists ArticleBean titles and reports the tapped bean to a single
 * OnItemClickListener. The adapter itself handles every row's click instead of giving each holder
 * its own listener. It finds the tapped item through the position stored in the row view's tag at
 * bind time.
 */
package com.cyleto.russiantool.core.bianxi

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.model.ArticleBean

class WordAdapter : RecyclerView.Adapter<WordAdapter.WordHolder?>(), View.OnClickListener {
    private var words: List<ArticleBean>? = null
    private var listener: OnItemClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WordHolder {
        val context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.bianxi_item_lv, parent, false)
        view.setOnClickListener(this)
        return WordHolder(view)
    }

    override fun onBindViewHolder(holder: WordHolder, position: Int) {
        // The tag is rewritten on every bind, so a recycled view always points at its current
        // position.
        holder.itemView.tag = position
        holder.wordText.text = words!![position].title
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so no row exists to be clicked and onClick never indexes a
        // null list.
        return if (words == null) 0 else words!!.size
    }

    override fun onClick(view: View?) {
        val tag = view?.tag
        if (view == null || tag !is Int) {
            return
        }
        if (listener != null) {
            listener!!.onItemClick(words!![tag])
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    fun setWords(words: List<ArticleBean>?) {
        // Replacing the list triggers a full rebind, which refreshes every row's tag; passing null
        // clears the list.
        this.words = words
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onItemClick(wordBean: ArticleBean)
    }

    class WordHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val wordText: TextView

        init {
            wordText = itemView.findViewById<TextView>(R.id.bianxi_item_lv_word)
        }
    }
}

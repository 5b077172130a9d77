package com.cyleto.russiantool.core.read

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.model.ArticleBean

/**
 * 阅读列表Adapter
 */
class ReadMainAdapter(private val items: List<ArticleBean>?) : RecyclerView.Adapter<ReadMainAdapter.MainViewHolder>(),View.OnClickListener {


    /**
     * Stays null until setOnItemClickListener is called. Until then clicks are ignored.
     */
    private var listener : OnItemClickListener ?= null

    fun setOnItemClickListener(listener: OnItemClickListener){
        this.listener = listener
    }
    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    override fun getItemCount(): Int {
       // A null list counts as empty, so onBindViewHolder is never reached with null items.
       return items?.size ?: 0
    }

    /**
     * Called when a view created by this adapter has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View) {

        // One adapter instance handles clicks for every row. The row is known only from the tag
        // set in onBindViewHolder.
        listener?.apply {
            // The tag is an Int only after the view has been bound. It is overwritten on every
            // bind, so recycled views report their current position.
            val position = v.tag as Int
            onItemClick(items!![position])
        }
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should
     * update the contents of the [RecyclerView.ViewHolder.itemView] to reflect the item at the given
     * position.
     *
     *
     * Note that unlike [android.widget.ListView], RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the `position` parameter while acquiring the related data item inside
     * this method and should not keep a copy of it. If you need the position of an item later
     * on (e.g. in a click listener), use [RecyclerView.ViewHolder.getAdapterPosition] which will
     * have the updated adapter position.
     *
     *
     * Override [.onBindViewHolder] instead if Adapter can
     * handle efficient partial bind.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     * item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    override fun onBindViewHolder(holder: MainViewHolder, position: Int) {
        holder.titleText.text = items!![position].title
        // onClick reads this tag to find the clicked article.
        holder.itemView.tag = position
    }

    /**
     * Called when RecyclerView needs a new [RecyclerView.ViewHolder] of the given type to represent
     * an item.
     *
     *
     * This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     *
     *
     * The new ViewHolder will be used to display items of the adapter using
     * [.onBindViewHolder]. Since it will be re-used to display
     * different items in the data set, it is a good idea to cache references to sub views of
     * the View to avoid unnecessary [View.findViewById] calls.
     *
     * @param parent The ViewGroup into which the new View will be added after it is bound to
     * an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     * @see .getItemViewType
     * @see .onBindViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.read_main_item,parent,false)
        // The adapter itself is the listener, so no per-row listener objects are created.
        view.setOnClickListener(this)
        return MainViewHolder(view)
    }
    class MainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleText: TextView = itemView.findViewById(R.id.read_main_item_title)

    }

    interface OnItemClickListener {
      fun onItemClick(article: ArticleBean)
    }
}

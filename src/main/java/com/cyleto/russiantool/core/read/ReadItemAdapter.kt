package com.cyleto.russiantool.core.read

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.listen.ListenLearnActivity
import com.cyleto.russiantool.model.CategoryTable
import com.cyleto.russiantool.model.ListenBean
import de.hdodenhof.circleimageview.CircleImageView

class ReadItemAdapter(private var mList: List<ListenBean>) : RecyclerView.Adapter<ReadItemAdapter.ItemViewHolder>(){


    /**
     * Row badge colours, cycled by position in onBindViewHolder.
     */
    private val colors = arrayOf(
        R.color.colorPrimary,
        R.color.c05bf8d,
        R.color.fuchsia,
        R.color.cf76c05,
        R.color.c17b4ed,
        R.color.c2bb488
    )

    fun getItems(): List<ListenBean> {
        return mList
    }

    override fun getItemCount(): Int {
        return mList.size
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
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // Only the position is used here. Clicks look it up again at click time, so nothing stale
        // is kept in the holder.
        val bean = mList[position]
        holder.titleText.text = bean.title
        // Numbering shown to the user starts at 1.
        holder.indexText.text = (position+1).toString()
        // The 6 must equal colors.size. Position 7 gives 7 % 6 = 1, the second colour, so rows 2,
        // 8, 14… share a colour.
        holder.avatar.setImageResource(colors[position%6])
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
     * @param container The ViewGroup into which the new View will be added after it is bound to
     * an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     * @see .getItemViewType
     * @see .onBindViewHolder
     */
    override fun onCreateViewHolder(container: ViewGroup, viewType: Int): ItemViewHolder {
       val view = LayoutInflater.from(container.context).inflate(R.layout.read_item_rv,container,false)
        val itemVh = ItemViewHolder(view)
        // Set once per holder, not per bind. The item is read when clicked, so moved or recycled
        // rows open their current item.
        view.setOnClickListener {
            val listeningBean = getItems()[itemVh.adapterPosition]
            // secondGroupIds is checked first, so a type in both groups opens the text detail
            // page. A type in neither group makes the click do nothing.
            when{
                CategoryTable.secondGroupIds.contains(listeningBean.type) -> {
                    //需要跳到文本详情页面
                   ReadCommonActivity.start(it.context,listeningBean)
                }
                CategoryTable.firstGroupIds.contains(listeningBean.type) -> {
                    //跳到免费收听学习页面
                    ListenLearnActivity.start(it.context,listeningBean)
                }
            }


        }
        return itemVh
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view){
        val avatar: CircleImageView = view.findViewById<CircleImageView>(R.id.iv_head)!!
        val indexText : TextView = view.findViewById<TextView>(R.id.tv_iv)!!
        val titleText : TextView = view.findViewById<TextView>(R.id.tv_title)!!
    }
}

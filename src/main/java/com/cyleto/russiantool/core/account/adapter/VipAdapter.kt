/*
 * Backs the VIP list with four hard-coded RechargeBean options and keeps a single selected
 * position, starting at 0. items stays null until loadProducts runs, so it must be called before
 * the list asks for the count or any item. getView recycles row views through a ViewHolder stored
 * in the view's tag and shows the pick icon only on the selected row. setSelectedPosition changes
 * the index and calls notifyDataSetChanged, so every visible row redraws its icon.
 */
package com.cyleto.russiantool.core.account.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.cyleto.russiantool.R
import com.cyleto.russiantool.model.RechargeBean

class VipAdapter(context: Context) : BaseAdapter() {
    private var selectedPosition = 0
    private var items: ArrayList<RechargeBean>? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Read fresh on each access, so it always follows the latest setSelectedPosition call.
     */
    val selectedItem: RechargeBean
        get() = items!![selectedPosition]


    fun loadProducts() {
        // A new list replaces any old one, so calling this twice does not duplicate the options.
        items = ArrayList()
        items!!.add(RechargeBean("3", "3元   40天"))
        items!!.add(RechargeBean("6", "6元   100天"))
        items!!.add(RechargeBean("10", "10元   166天"))
        items!!.add(RechargeBean("30", "30元   666天"))
    }

    override fun getCount(): Int {
        return items!!.size
    }

    override fun getItem(position: Int): RechargeBean {
        return items!![position]
    }


    override fun getItemId(position: Int): Long {
        // The row position doubles as its id.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val view: View
        // Only new rows are inflated and have their views looked up; recycled rows get their
        // holder back from the tag.
        if (convertView == null) {
            holder = ViewHolder()
            view = inflater.inflate(R.layout.item_lv_recharge, parent, false)!!
            holder.dot = view.findViewById(R.id.select_recharge_amount_dot)
            holder.description = view.findViewById(R.id.select_recharge_amount_des)
            view.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
            view = convertView
        }
        if (position == selectedPosition) {
            holder.dot.setImageResource(R.drawable.icon_corpus_sort_pick)
        } else {
            // Resource 0 clears the image, so a recycled row that was selected before does not
            // keep the pick icon.
            holder.dot.setImageResource(0)
        }
        holder.description.text = items!![position].description
        return view
    }

    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
        notifyDataSetChanged()
    }

    class ViewHolder {
        lateinit var dot: ImageView
        lateinit var description: TextView
    }
}

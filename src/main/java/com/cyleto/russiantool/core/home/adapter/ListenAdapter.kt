/*
 * Fills a ListView with listening categories. Each row shows the category title, a short name
 * looked up from the category type through CategoryTable, and a circular icon chosen by row
 * position. Rows are recycled through the view-holder pattern: the holder is created once per
 * inflated view and kept in its tag, so reused views skip the findViewById lookups.
 */
package com.cyleto.russiantool.core.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.model.CategoryTable
import com.cyleto.russiantool.model.ListenCategoryBean
import de.hdodenhof.circleimageview.CircleImageView

class ListenAdapter(private var listenItems: ArrayList<ListenCategoryBean>) : BaseAdapter() {
    /**
     * These six entries are cycled by row position in getView. Adding or removing entries also
     * requires changing the modulus used there.
     */
    private val iconColors = arrayOf(R.color.colorPrimary, R.color.c05bf8d, R.color.fuchsia,
        R.color.cf76c05, R.color.c17b4ed, R.color.c2bb488)

    override fun getCount(): Int {
        return listenItems.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        if (null == convertView) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.home_main_listen_item_lv, parent, false)
            holder = ViewHolder(view)
            // Storing the holder in the tag lets a recycled convertView reach its child views
            // directly.
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        holder.titleView.text = getItem(position).title
        holder.subtitleView.text = CategoryTable.instance.getShortName(getItem(position).type)
        // The icon repeats every six rows. For example, position 7 gives index 1, which is
        // c05bf8d.
        holder.icon.setImageResource(iconColors[position % 6])
        return view
    }

    override fun getItem(position: Int): ListenCategoryBean {
        return listenItems[position]
    }

    override fun getItemId(position: Int): Long {
        // The row position doubles as its id, so ids are not stable if the list changes.
        return position.toLong()
    }

    class ViewHolder(convertView: View) {
        val icon: CircleImageView
        val subtitleView: TextView
        val titleView: TextView

        init {
            icon = convertView.findViewById(R.id.cv_iv_item_lv_listen_fg)
            subtitleView = convertView.findViewById(R.id.tv_iv_item_lv_listen_fg)
            titleView = convertView.findViewById(R.id.tv_title_item_lv_listen_fg)
        }
    }
}

/*
 * Presents a list of string options, lets the user pick one and returns the choice to the caller.
 * Launcher.start puts the options, the current choice and a title into the extras "data", "choose"
 * and "title", then starts the screen for a result. onCreate reads these back, finds the position
 * of the current choice and hands the list and that position to OptionAdapter. A row tap marks
 * that row, puts the picked string under "data" in a result intent, sets RESULT_OK and closes the
 * screen.
 */
package com.cyleto.russiantool.core.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseActivity

class ConfigActivity : BaseActivity(), AdapterView.OnItemClickListener {
    private var adapter: OptionAdapter? = null

    /**
     * Shows each option as a row and puts the pick icon only on the row whose position equals
     * index.
     */
    class OptionAdapter(
        private val context: Context,
        private val list: List<String>,
        private var index: Int
    ) : BaseAdapter() {

        fun setSelectedIndex(index: Int) {
            this.index = index
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return list.size
        }

        override fun getItem(position: Int): String {
            return list[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * When convertView is given, its ViewHolder tag is reused so the row skips inflation and
         * findViewById. A freshly inflated view gets a new holder stored in its tag.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var holder: ViewHolder
            var view = convertView
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_config, parent, false)
                holder = ViewHolder()
                holder.title = view.findViewById(R.id.title)
                holder.selectIcon = view.findViewById(R.id.select)
                view.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }
            // Resource id 0 clears the icon, so a recycled row that was marked before loses its
            // mark.
            holder.selectIcon?.setImageResource(if (index == position) R.drawable.icon_corpus_sort_pick else 0)
            holder.title?.text = getItem(position)
            return view!!
        }
    }

    override fun getLayoutId(): Int =
        R.layout.activity_config

    companion object Launcher {
        fun start(
            activity: Activity?,
            dataList: ArrayList<String>,
            selected: String,
            title: String,
            requestCode: Int
        ) {
            val intent = Intent(activity, ConfigActivity::class.java)
            intent.putStringArrayListExtra("data", dataList)
            intent.putExtra("choose", selected)
            intent.putExtra("title", title)
            activity?.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = intent.getStringExtra("title")
        val selected = intent.getStringExtra("choose")
        val dataList = intent.getStringArrayListExtra("data")
        // Stays 0 when the current choice is not in the list, so the first option is marked. The
        // "data" extra must be present, or the non-null assertion below throws.
        var index = 0
        for (i in 0 until dataList!!.size) {
            if (selected == dataList[i]) {
                index = i
                break
            }
        }
        setTitle(title)
        adapter = OptionAdapter(this, dataList, index)
        val listView = findViewById<ListView>(R.id.mListView)
        listView.adapter = adapter
        listView.onItemClickListener = this
    }

    override fun onItemClick(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
        adapter?.setSelectedIndex(position)
        val intent = Intent()
        intent.putExtra("data", adapter?.getItem(position))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    class ViewHolder {
        var title: TextView? = null
        var selectIcon: ImageView? = null
    }
}

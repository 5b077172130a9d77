/*
 * Lists the listening items that ListenActivity provides in mList, under mTitle. Tapping a row
 * opens ListenLearnActivity for that item. refresh() lets the parent reload its data and then
 * redraws the list.
 */
package com.cyleto.russiantool.core.listen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.listen.adapter.ListenListAdapter
import kotlinx.android.synthetic.main.activity_listen_list.*

class ListenListActivity : ListenActivity(), AdapterView.OnItemClickListener {

    lateinit var adapter: ListenListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = mTitle
        // The adapter is given mList, which is why refresh only needs to notify it after
        // super.refresh().
        adapter = ListenListAdapter(this, mList)
        mListView.adapter = adapter
        mListView.onItemClickListener = this
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The bean at the tapped position is passed to ListenLearnActivity.
        ListenLearnActivity.start(this, adapter.getItem(position))
    }

    override fun refresh() {
        super.refresh()
        adapter.notifyDataSetChanged()
    }

    override fun getLayoutId() = R.layout.activity_listen_list

    companion object {
        /**
         * With a null context no activity starts, and type travels as the "type" extra.
         */
        fun start(context: Context?, type: Int) {
            context?.let { ctx ->
                val intent = Intent(ctx, ListenListActivity::class.java).apply {
                    putExtra("type", type)
                }
                ctx.startActivity(intent)
            }

        }
    }
}

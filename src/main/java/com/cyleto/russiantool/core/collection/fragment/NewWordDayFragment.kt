/*
 * Shows new words grouped by day and opens the word screen for the tapped day. On view creation it
 * binds the list, loads day totals from NewCollectionTable, attaches the adapter and starts
 * listening for the collection-changed broadcast. Each broadcast reloads the totals into the
 * adapter. The receiver is registered in onViewCreated and removed in onDestroyView, so it is
 * active only while the view exists.
 */
package com.cyleto.russiantool.core.collection.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView

import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseFragment
import com.cyleto.russiantool.core.BroadcastHelper
import com.cyleto.russiantool.core.ChangeEvents
import com.cyleto.russiantool.core.collection.KnowAndNotWordsActivity
import com.cyleto.russiantool.core.collection.adapter.WordGroupDayAdapter
import com.cyleto.russiantool.db.NewCollectionTable
import com.cyleto.russiantool.model.TextCount

import java.util.ArrayList

/**
 * 按天分组
 */
class NewWordDayFragment : BaseFragment(), AdapterView.OnItemClickListener {
    private var listView: ListView? = null
    private var adapter: WordGroupDayAdapter? = null
    /**
     * This is the same list handed to the adapter. It is kept here because the adapter's getItem
     * returns null, so onItemClick takes the day text from this list by position.
     */
    private var groups: ArrayList<TextCount>? = null
    /**
     * Any collection change reloads the day totals. reloadData dereferences adapter, which
     * onViewCreated sets before the receiver is registered.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            reloadData()
        }
    }

    override fun getLayoutId(): Int =
        R.layout.collection_fragment_newword_day

    override fun onCleanup() {}

    /**
     * Views are bound before setupList uses listView. The receiver is registered last, so a
     * broadcast only arrives once the adapter already exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        initAdapter()
        setupList()
        registerReceiver()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unregisterReceiver()
    }

    private fun bindViews(view: View) {
        listView = view.findViewById(R.id.lv_newword_day_fragment)
    }

    private fun initAdapter() {
        groups = NewCollectionTable.instance.dayCounts
        adapter = WordGroupDayAdapter(context!!)
    }

    private fun setupList() {
        listView!!.adapter = adapter
        listView!!.onItemClickListener = this
        adapter!!.setData(groups)
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val day = groups!![position].text
        KnowAndNotWordsActivity.startByDay(activity, day)
    }

    private fun reloadData() {
        groups = NewCollectionTable.instance.dayCounts
        adapter!!.setData(groups)
    }

    private fun registerReceiver() {
        val filter = IntentFilter(ChangeEvents.collectionChanged)
        BroadcastHelper.registerReceiver(context, receiver, filter)
    }

    private fun unregisterReceiver() {
        BroadcastHelper.unregisterReceiver(context, receiver)
    }
}

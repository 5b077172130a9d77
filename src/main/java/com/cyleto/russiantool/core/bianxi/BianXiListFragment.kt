/*
 * Shows results of ReadTable.searchChbx in a ListView and passes a tapped result to the host
 * activity through OnWordClickListener. onAttach throws unless the host implements that interface,
 * onCreate builds the BianXiListAdapter, onViewCreated binds it and registers this fragment for
 * item clicks, and searchWord, called from outside, refills it.
 */
package com.cyleto.russiantool.core.bianxi

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseFragment
import com.cyleto.russiantool.db.ReadTable
import com.cyleto.russiantool.helper.TextFormatter

class BianXiListFragment : BaseFragment(), AdapterView.OnItemClickListener {
    private var listener: OnWordClickListener? = null
    private var adapter: BianXiListAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnWordClickListener) {
            listener = context
        } else {
            throw RuntimeException("activity must implements OnItemClickAction")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // context is set by onAttach, which runs before onCreate.
        adapter = BianXiListAdapter(context!!)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val listView = requireView().findViewById<ListView>(R.id.lv_bianxi_list_fragment)
        listView.adapter = adapter
        listView.onItemClickListener = this
    }

    override fun getLayoutId(): Int {
        return R.layout.bianxi_fragment_bianxilist
    }

    override fun onCleanup() {}

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // position indexes the adapter's current list, so the bean matches the row as last filled
        // by searchWord.
        listener?.onWordSelected(adapter!!.getItem(position))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun searchWord(key: String) {
        try {
            if (!isAdded) {
                return
            }
            // An empty key, or one TextFormatter rejects, leaves the previous results showing; any
            // exception from the search is printed and the list stays as it was.
            if (!TextUtils.isEmpty(key) && TextFormatter.instance.isPlainText(key)) {
                adapter!!.setWords(ReadTable.instance.searchChbx(key))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object {

        fun factory(): BianXiListFragment {
            return BianXiListFragment()
        }
    }
}

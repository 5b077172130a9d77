/*
 * Shows search suggestions from IndexDb for the current key in a ListView. When the host
 * implements StringCallback, a tapped suggestion's keyword is passed to it, and the tap is also
 * logged as a StatService event. A key can arrive before the view exists: adapter is still null
 * then, so only query is stored. onViewCreated then builds the adapter and replays that key.
 */
package com.cyleto.russiantool.core.home.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import com.baidu.mobstat.StatService
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.home.StringCallback
import com.cyleto.russiantool.core.home.adapter.SuggestAdapter
import com.cyleto.russiantool.db.IndexDb

class SuggestFragment : BaseHistoryFragment(), AdapterView.OnItemClickListener {
    private var adapter: SuggestAdapter? = null
    private var listener: StringCallback? = null
    /**
     * Last key received, kept so it can be replayed once the adapter exists.
     */
    private var query: String? = null

    override fun getLayoutId(): Int {
        return R.layout.home_fragment_suggest
    }

    override fun onCleanup() {

    }

    override fun onSearchKeyChanged(key: String) {
        query = key
        adapter?.setWords(IndexDb.instance.search(key))
        // Jumps back to the first suggestion for each new key; does nothing while no view is
        // attached.
        view?.findViewById<ListView>(R.id.mListView)?.setSelection(0)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is StringCallback) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        if (listener != null) {
            listener!!.searchWord(adapter?.getItem(position)!!.keyword)
        }
        StatService.onEvent(context, "search", "建议搜索")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = SuggestAdapter(view.context)
        requireView().findViewById<ListView>(R.id.mListView).adapter = adapter
        requireView().findViewById<ListView>(R.id.mListView).onItemClickListener = this
        if (query != null) {
            onSearchKeyChanged(query!!)
        }
    }
}

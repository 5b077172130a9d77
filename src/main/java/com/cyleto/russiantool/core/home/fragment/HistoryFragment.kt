/*
 * Home tab that shows the search history. Words are loaded from SearchHistory into a
 * HistoryAdapter. A tap hands the word to the host activity for lookup, and a long press opens a
 * delete dialog that removes the word from both the store and the list. A clickable label clears
 * the whole history, and shortcut buttons open the collection, word and reading screens. The host
 * activity must implement StringCallback and DismissListener. The adapter exists only after
 * onViewCreated, so reload requests that arrive earlier are ignored.
 */
package com.cyleto.russiantool.core.home.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.SearchHistory
import com.cyleto.russiantool.core.collection.CollectionGroupActivity
import com.cyleto.russiantool.core.home.StringCallback
import com.cyleto.russiantool.core.home.DismissListener
import com.cyleto.russiantool.core.home.adapter.HistoryAdapter
import com.cyleto.russiantool.core.home.view.DeleteMenuDialog
import com.cyleto.russiantool.core.read.ReadMainActivity
import com.cyleto.russiantool.core.words.WordMainActivity
import com.cyleto.russiantool.helper.PrefsManager
import kotlinx.android.synthetic.main.home_main_fragment_history.*

class HistoryFragment: BaseHistoryFragment(), View.OnClickListener, HistoryAdapter.WordClickListener, HistoryAdapter.WordLongClickListener {
    override fun onCleanup() {}

    override fun getLayoutId(): Int {
        return R.layout.home_main_fragment_history
    }

    private var adapter: HistoryAdapter? = null

    companion object {
        fun newInstance(): HistoryFragment {
            return HistoryFragment()
        }
    }

    // Despite its name, this method shows the clear-history label only when history has entries
    // and hides it when history is empty.
    private fun updateEmptyView() {
        val history = SearchHistory.getHistory()
        if ((history?.size ?: 0) > 0) {
            mTextView!!.visibility = View.VISIBLE
        } else {
            mTextView!!.visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.history_scb -> {
                //收藏夹
                CollectionGroupActivity.startActivity(v.context)
            }

            R.id.history_sjch -> {
                WordMainActivity.start(v.context)
            }
            R.id.history_sjzw -> {
                ReadMainActivity.start(v.context, 1)
            }
            R.id.mTextView -> {
                SearchHistory.clearHistory()
                // Reloading with an empty key refills the list from the now-cleared store and
                // hides the clear label.
                onSearchKeyChanged("")
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is created here, not at construction time, which is why onSearchKeyChanged
        // and onWordLongClick check it for null.
        adapter = HistoryAdapter().apply {
            setWords(SearchHistory.getHistory())
            setOnWordClickListener(this@HistoryFragment)
            setOnWordLongClickListener(this@HistoryFragment)
        }
        mRecyclerView.adapter = adapter
        mRecyclerView.layoutManager = LinearLayoutManager(view.context)
        mRecyclerView.addItemDecoration(DividerItemDecoration(view.context, DividerItemDecoration.VERTICAL))
        mTextView.setOnClickListener(this)
        // Nothing is reloaded here. The spinner stops at once and the host is asked to show the
        // input; the host must implement DismissListener or the cast throws.
        mSwipe.setOnRefreshListener {
            mSwipe.isRefreshing = false
            if (null != activity) {
                val showInputAction = activity as DismissListener
                showInputAction.onDismiss()
            }
        }
        // This runs after the list is loaded, so the clear label matches what is shown on first
        // display.
        updateEmptyView()
        // The shortcut row at the top is hidden when that setting is on.
        history_top.visibility = if (PrefsManager.isHistoryTopHidden()) View.GONE else View.VISIBLE
        history_scb.setOnClickListener(this)
        history_sjzw.setOnClickListener(this)
        history_sjch.setOnClickListener(this)
    }

    override fun onWordClick(word: String) {
        if (null != activity) {
            // The host must implement StringCallback, otherwise the cast throws.
            val searchAction = activity as StringCallback
            searchAction.searchWord(word)
        }
    }

    override fun onWordLongClick(word: String) {
        // Without an adapter there is no list to update, so no dialog is shown.
        if (null != adapter) {
            DeleteMenuDialog.show(childFragmentManager, object : DeleteMenuDialog.DeleteListener {
                override fun onDelete() {
                    // The store is updated first, then the visible list, then the label, so
                    // updateEmptyView reads the already-shortened history.
                    SearchHistory.removeHistoryItem(word)
                    adapter?.removeWord(word)
                    updateEmptyView()
                }
            })
        }
    }

    override fun onSearchKeyChanged(key: String) {
        if (null != adapter) {
            // The key is not used. Any change reloads the full history from the store.
            adapter!!.setWords(SearchHistory.getHistory())
            updateEmptyView()
        }
    }
}

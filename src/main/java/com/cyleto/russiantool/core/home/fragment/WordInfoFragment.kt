/*
 * Looks up the current query with WordSearch and shows the outcome in a WordDisplayView, using a
 * ViewAnimator to switch between an empty child and the word-info child. A new key comes in
 * through onSearchKeyChanged; the lookup starts there once the fragment is added, or from
 * onViewCreated otherwise. Found words go into search history and, with auto-save on, into the
 * collection table. A local broadcast receiver for text-size changes is registered with the view
 * and unregistered when the view is destroyed.
 */
package com.cyleto.russiantool.core.home.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ViewAnimator
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.ChangeEvents
import com.cyleto.russiantool.core.SearchHistory
import com.cyleto.russiantool.core.home.DismissListener
import com.cyleto.russiantool.core.home.view.WordDisplayView
import com.cyleto.russiantool.db.NewCollectionTable
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.helper.StatsTracker
import com.cyleto.russiantool.model.Word
import com.cyleto.russiantool.net.WordSearch

/**
 * Shows the search result for the current query.
 */
class WordInfoFragment : BaseHistoryFragment() {
    /**
     * Empty until a key arrives; loadWord skips the lookup while it is empty.
     */
    private var query: String = ""

    private fun loadWord() {
        val ctx = context
        if (query.isNotEmpty() && ctx != null) {
            StatsTracker.reportKey(query, ctx)
            WordSearch.search(query, object : WordSearch.SearchListener {
                override fun onNotFound(keyword: String?) {
                    // Replies can come back after a newer key was set; for example, a reply for
                    // "дом" arriving once query is "дома" fails this check and is dropped.
                    if (keyword != null && keyword == getQuery()) {
                        showWordInfoScreen()
                        view?.findViewById<WordDisplayView>(R.id.mWordInfoView)?.bind(getQuery(), null) // pass to WordDisplayView to handle not-found screen.
                    }
                }

                override fun onFailed(keyword: String?) {
                    showEmptyScreen()
                }

                override fun onFound(keyword: String?, word: Word?) {
                    if (keyword != null && keyword == getQuery()) {
                        // showWord needs no view, so saving happens even if the view is gone,
                        // while the display calls below are then skipped by the safe calls.
                        showWord(word)
                        view?.findViewById<WordDisplayView>(R.id.mWordInfoView)?.bind(getQuery(), word)
                        SearchHistory.addHistory(word?.indexword)
                        showWordInfoScreen()
                    }
                }
            })
        }
    }


    private fun showEmptyScreen() {
        val mSwitcher = view?.findViewById<ViewAnimator>(R.id.mSwitcher)
        // With no view, mSwitcher is null, null differs from EMPTY_CHILD, and the safe call below
        // then does nothing.
        if (mSwitcher?.displayedChild != EMPTY_CHILD) {
            view?.findViewById<ViewAnimator>(R.id.mSwitcher)?.displayedChild = EMPTY_CHILD
        }
    }

    private fun showWordInfoScreen() {
        val mSwitcher = view?.findViewById<ViewAnimator>(R.id.mSwitcher)
        if (mSwitcher?.displayedChild != WORD_INFO_CHILD) {
            view?.findViewById<ViewAnimator>(R.id.mSwitcher)?.displayedChild = WORD_INFO_CHILD
        }
    }

    private fun showWord(word: Word?) {
        // Words are saved to the collection only while auto-save is on, and only with both index
        // word and translation, so the non-null assertion below holds.
        if (word != null && PrefsManager.isAutoSaveEnabled()) {
            /**
             * 如果开启提醒功能，则存入到wordTable
             */
            if (word.indexword != null && word.translation != null) {
                SearchHistory.addWord(word.indexword!!)
                NewCollectionTable.instance.insertWord(word, 0)
            }
        }
    }

    fun getQuery(): String {
        return query
    }

    override fun getLayoutId(): Int {
        return R.layout.home_fragment_child
    }

    override fun onCleanup() {

    }

    private val wordInfoReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            view?.findViewById<WordDisplayView>(R.id.mWordInfoView)?.updateTextZoom()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<WordDisplayView>(R.id.mWordInfoView).setFragmentManager(childFragmentManager)
        if (activity is DismissListener) {
            requireView().findViewById<WordDisplayView>(R.id.mWordInfoView).setShowInputAction(activity as DismissListener)
        }
        //=== Make initial state as default
        requireView().findViewById<ViewAnimator>(R.id.mSwitcher)?.displayedChild = WORD_INFO_CHILD
        // Starts the display from the query with no word, the same state a not-found reply gives,
        // until loadWord's result arrives.
        requireView().findViewById<WordDisplayView>(R.id.mWordInfoView)?.bind(query, null)
        LocalBroadcastManager.getInstance(view.context).registerReceiver(wordInfoReceiver,
            IntentFilter(ChangeEvents.textSizeChanged))
        loadWord()
    }

    override fun onSearchKeyChanged(key: String) {
        super.onSearchKeyChanged(key)
        query = key
        // Before the fragment is added, context is null, so only the key is stored and the
        // loadWord call in onViewCreated uses it.
        if (this.isAdded) {
            loadWord()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated so a destroyed view gets no text-size
        // broadcasts.
        context?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(wordInfoReceiver) }
    }

    companion object {
        private const val EMPTY_CHILD = 0
        private const val WORD_INFO_CHILD = 1
    }
}

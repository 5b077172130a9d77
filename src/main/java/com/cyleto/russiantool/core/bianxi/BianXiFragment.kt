/*
 * Lists every entry from ReadTable.loadAllChbx in a RecyclerView and passes a tapped entry to the
 * host activity. onAttach requires the host to implement OnWordClickListener, onCreate builds the
 * WordAdapter once, onViewCreated binds it with a vertical layout and dividers and registers this
 * fragment for clicks, and onResume refills it. The add button opens BianXiAddActivity.
 */
package com.cyleto.russiantool.core.bianxi

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseFragment
import com.cyleto.russiantool.db.ReadTable
import com.cyleto.russiantool.model.ArticleBean

class BianXiFragment : BaseFragment(), WordAdapter.OnItemClickListener {
    private var adapter: WordAdapter? = null
    private var listener: OnWordClickListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws when the host does not implement OnWordClickListener, so onItemClick has a
        // listener to call while attached.
        if (context is OnWordClickListener) {
            listener = context
        } else {
            throw RuntimeException("activity must implements OnItemClickAction")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built in onCreate rather than onViewCreated, so the same adapter outlives a recreated
        // view and onResume can refill it.
        adapter = WordAdapter()
    }

    // The word list is read from ReadTable each time the list shows, so an entry added with
    // BianXiAddActivity is there when the user returns.
    override fun onResume() {
        super.onResume()
        adapter?.setWords(ReadTable.instance.loadAllChbx())
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared on detach; onItemClick uses a safe call, so a tap after this is dropped.
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rv = requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        rv.adapter = adapter

        rv.layoutManager = LinearLayoutManager(view.context)
        rv.addItemDecoration(DividerItemDecoration(view.context, DividerItemDecoration.VERTICAL))

        adapter?.setOnItemClickListener(this)

        requireView().findViewById<TextView>(R.id.add).setOnClickListener(AddClickListener)
    }

    override fun getLayoutId(): Int {
        return R.layout.bianxi_fragment_bianxiall
    }

    override fun onCleanup() {}

    override fun onItemClick(bean: ArticleBean) {
        listener?.onWordSelected(bean)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * One stateless object serves as the add button's handler and takes the context from the
     * clicked view.
     */
    private object AddClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            BianXiAddActivity.start(v.context)
        }
    }

    companion object {
        fun factory(): BianXiFragment {
            return BianXiFragment()
        }
    }
}

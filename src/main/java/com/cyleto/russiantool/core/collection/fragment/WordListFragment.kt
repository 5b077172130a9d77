/*
 * Lists collection words that are either learned or not learned, filtered by a day string or by a
 * group id. The factories store those choices in arguments, and onCreate reads them back.
 * onViewCreated queries the table, adds a header row, and scrolls to the word remembered in
 * preferences for this day or group. It then registers for collection-change broadcasts, which
 * rerun the query into the same adapter. Tapping a row opens the matching learn activity at that
 * word and finishes the host activity. The receiver is unregistered in onDestroyView.
 */
package com.cyleto.russiantool.core.collection.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseFragment
import com.cyleto.russiantool.core.BroadcastHelper
import com.cyleto.russiantool.core.ChangeEvents
import com.cyleto.russiantool.core.collection.LearnKnowWordsActivity
import com.cyleto.russiantool.core.collection.LearnWordsActivity
import com.cyleto.russiantool.core.collection.adapter.CollectionWordListAdapter
import com.cyleto.russiantool.db.NewCollectionTable
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.model.CollectionWord

class WordListFragment : BaseFragment(), AdapterView.OnItemClickListener {
    companion object {
        private val stateKey = "LEARN_STATE"
        private val groupIdKey = "GROUP_ID"
        private val dayKey = "DAY"

        /**
         * Group mode: no day is stored, so day stays "" while groupId selects the query.
         */
        fun newInstanceForGroup(state: WordListFragment.LearnState, groupId: Int): BaseFragment {
            val fragment = WordListFragment()
            val bundle = Bundle()
            bundle.putInt(stateKey, state.ordinal)
            bundle.putInt(groupIdKey, groupId)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Day mode: no group id is stored, so groupId reads back as -1, which every branch treats
         * as day mode.
         */
        fun newInstanceForDay(state: WordListFragment.LearnState, day: String): BaseFragment {
            val fragment = WordListFragment()
            val bundle = Bundle()
            bundle.putInt(stateKey, state.ordinal)
            bundle.putString(dayKey, day)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var listView: ListView? = null
    private var words: ArrayList<CollectionWord>? = null
    private var adapter: CollectionWordListAdapter? = null
    /**
     * Holds a LearnState ordinal (Know = 0, Unknow = 1), not the enum itself.
     */
    private var learnState = 0
    /**
     * A ListView row index, so it counts the header: the word at index 4 is row 5.
     */
    private var initialPosition = 0
    /**
     * -1 marks day mode; any other value is a group id used in the h column.
     */
    private var groupId = -1
    private var day = ""
    /**
     * Every broadcast it is registered for reloads the list, whatever the intent carries.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            loadWords()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.collection_fragment_wordlist
    }

    override fun onCleanup() {}

    /**
     * Loads the words and, if preferences hold a remembered word for this day or group, records
     * the list position of its first case-insensitive match, one past its index because the
     * header is row 0. With no match, initialPosition stays 0.
     */
    private fun prepareAdapter() {
        // selection columns: j = day, h = group id, i = learned flag (1 or 0)
        var rememberedWord: String?
        if (groupId == -1) {
            if (this.learnState == LearnState.Know.ordinal) { // learned
                this.words = NewCollectionTable.instance.queryWords("j=? and i=?", arrayOf(day, 1.toString()))
                rememberedWord = PrefsManager.getDayWord(day, true)
            } else if (this.learnState == LearnState.Unknow.ordinal) { // not learned
                this.words = NewCollectionTable.instance.queryWords("j=? and i=?", arrayOf(day, 0.toString()))
                rememberedWord = PrefsManager.getDayWord(day, false)
            } else {
                rememberedWord = null
            }
        } else if (this.learnState == LearnState.Know.ordinal) { // learned
            this.words = NewCollectionTable.instance.queryWords("h=? and i=?", arrayOf(groupId.toString(), 1.toString()))
            rememberedWord = PrefsManager.getCategoryWord(groupId, true)
        } else if (this.learnState == LearnState.Unknow.ordinal) { // not learned
            this.words = NewCollectionTable.instance.queryWords("h=? and i=?", arrayOf(groupId.toString(), 0.toString()))
            rememberedWord = PrefsManager.getCategoryWord(groupId, false)
        } else {
            rememberedWord = null
        }
        // rememberedWord is non-null only in the Know and Unknow branches, which are also the only
        // branches that assign words. A null indexword throws here.
        if (rememberedWord != null) {
            val count = this.words!!.size
            for (index in 0 until count) {
                val word = this.words!![index]
                val indexword = word.indexword
                if (rememberedWord.equals(indexword!!, ignoreCase = true)) {
                    initialPosition = index + 1
                    break
                }
            }
        }
        // The adapter starts with no words; onViewCreated gives it the list after the header is
        // attached.
        this.adapter = CollectionWordListAdapter(this.context!!)
    }

    /**
     * Reruns the same query as prepareAdapter, but leaves the scroll position unchanged. It needs
     * the adapter that prepareAdapter creates.
     */
    private fun loadWords() {
        if (groupId == -1) {
            if (this.learnState == LearnState.Know.ordinal) {
                this.words = NewCollectionTable.instance.queryWords("j=? and i=?", arrayOf(day, 1.toString()))
            } else if (this.learnState == LearnState.Unknow.ordinal) {
                this.words = NewCollectionTable.instance.queryWords("j=? and i=?", arrayOf(day, 0.toString()))
            }
        } else if (this.learnState == LearnState.Know.ordinal) {
            this.words = NewCollectionTable.instance.queryWords("h=? and i=?", arrayOf(groupId.toString(), 1.toString()))
        } else if (this.learnState == LearnState.Unknow.ordinal) {
            this.words = NewCollectionTable.instance.queryWords("h=? and i=?", arrayOf(groupId.toString(), 0.toString()))
        }
        this.adapter!!.setWords(this.words)
    }

    private fun registerReceiver() {
        val intentFilter = IntentFilter(ChangeEvents.collectionChanged)
        BroadcastHelper.registerReceiver(this.context, this.receiver, intentFilter)
    }

    private fun unregisterReceiver() {
        BroadcastHelper.unregisterReceiver(this.context, this.receiver)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments exist only when one of the factories built the fragment, so other construction
        // throws here.
        val bundle = this.arguments!!
        // A missing state falls back to 0, which is Know.
        this.learnState = bundle.getInt(stateKey, 0)
        this.groupId = bundle.getInt(groupIdKey, -1)
        day = bundle.getString(dayKey)?:""
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated, so each view lifetime registers and
        // unregisters once.
        this.unregisterReceiver()
    }

    /**
     * The header takes row 0, so position - 1 is the word's index; tapping row 3 sends index 2.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        var intent: Intent
        if (this.learnState == LearnState.Know.ordinal) {
            intent = Intent(this.activity, LearnKnowWordsActivity::class.java)
            if (groupId == -1) {
                intent.putExtra("day", day)
            } else {
                intent.putExtra("groupId", groupId)
            }
            intent.putExtra("position", position - 1)
            this.startActivity(intent)
            // Finishing the host activity means it does not stay open behind the learn screen.
            this.activity!!.finish()
        } else if (this.learnState == LearnState.Unknow.ordinal) {
            intent = Intent(this.activity, LearnWordsActivity::class.java)
            if (groupId == -1) {
                intent.putExtra("day", day)
            } else {
                intent.putExtra("groupId", groupId)
            }
            intent.putExtra("position", position - 1)
            this.startActivity(intent)
            this.activity!!.finish()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.listView = view.findViewById<ListView>(R.id.lv_wordlist_wordsfragment)
        this.prepareAdapter()
        val header = LayoutInflater.from(view.context).inflate(R.layout.collection_header_wordlist, null, false)
        // The header is added before the adapter is set, so the list wraps the adapter with its
        // header row from the start.
        this.listView!!.addHeaderView(header)
        this.listView!!.adapter = this.adapter
        this.adapter!!.setWords(this.words)
        this.listView!!.onItemClickListener = this
        // Row 0, the header, is the default when no remembered word matched.
        this.listView!!.setSelection(initialPosition)
        // Registered last because the receiver calls loadWords, which dereferences the adapter
        // created above.
        this.registerReceiver()
    }

    /**
     * Ordinals are stored in arguments, so reordering these constants changes which list a saved
     * fragment shows.
     */
    enum class LearnState {
        Know,
        Unknow
    }
}

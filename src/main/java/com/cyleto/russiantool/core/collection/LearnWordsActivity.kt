/*
 * Runs a flashcard session over collected words. The words are loaded by day or by group from the
 * intent extras. Each card shows a Russian word with stress marks, and its translation stays
 * hidden until the card is tapped. The user marks each word as known or unknown, and the index
 * moves on and wraps to the start after the last word. A main-thread handler paints the card after
 * a delay. When a word has no translation yet, the handler looks it up online first, then stores
 * the result in the table and the list. When the activity is destroyed, the known words are saved
 * with state 1, and the first unknown word is saved as the place to resume the session.
 */
package com.cyleto.russiantool.core.collection

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ViewAnimator

import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseActivity
import com.cyleto.russiantool.core.BroadcastHelper
import com.cyleto.russiantool.core.SearchHistory
import com.cyleto.russiantool.core.home.WordDetailActivity
import com.cyleto.russiantool.audio.TtsManager
import com.cyleto.russiantool.db.NewCollectionTable
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.helper.TextFormatter
import com.cyleto.russiantool.helper.ToastUtil
import com.cyleto.russiantool.model.CollectionWord
import com.cyleto.russiantool.model.Word
import com.cyleto.russiantool.net.WordSearch

import java.util.Collections
import java.util.Locale

class LearnWordsActivity : BaseActivity(), View.OnClickListener {
    private var words: MutableList<CollectionWord>? = null
    /**
     * Index of the current card in words. Every handler, click and view update reads the word at
     * this index.
     */
    private var position = 0
    private lateinit var day: String
    private var groupId = -1
    private var translationSwitcher: ViewAnimator? = null
    private var russianSwitcher: ViewAnimator? = null
    private var ruwordView: TextView? = null
    private var ruwordView2: TextView? = null
    private var translationView: TextView? = null
    private var progressText: TextView? = null
    private var progressBar: ProgressBar? = null
    /**
     * Set when the user has tapped to reveal the translation. showWord clears it so the next card
     * starts hidden again.
     */
    private var translationShown = false
    override fun getLayoutId(): Int =
        R.layout.activity_learn_words

    /**
     * loadWords must run first, because setupViews reads the size of the list for the progress bar
     * maximum and for deciding whether to post the first message.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadWords()
        initViews()
        setupViews()
    }

    override fun onDestroy() {
        // Called before super so the known states and the resume word are written while the list
        // is still held.
        saveProgress()
        super.onDestroy()
    }

    // Shows the current word, fetching its translation first when it has none yet.
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 0 && words != null && position < words!!.size) {
                if (TextUtils.isEmpty(words!![position].translation)) {
                    loadTranslation(words!![position].indexword)
                } else {
                    updateViews()
                }
            }
        }
    }

    /**
     * Only onFound changes anything. The two other callbacks leave the card as it is, so a word
     * that has no translation is shown without one.
     */
    private fun loadTranslation(word: String?) {
        WordSearch.search(word, object : WordSearch.SearchListener {
            override fun onFound(key: String?, result: Word?) {
                // Re-checks bounds because the list may have shrunk while the search ran, and
                // drops a result for a word the user has already left. Otherwise the result is
                // stored in the table and in the entry at the current position.
                if (result != null && words != null && position < words!!.size && words!![position].indexword == word) {
                    NewCollectionTable.instance.updateWord(result)
                    words!![position].translation = result.translation
                    words!![position].shuangyu = result.shuangyu
                    words!![position].bianhua = result.bianhua
                    updateViews()
                }
            }

            override fun onNotFound(key: String?) {

            }

            override fun onFailed(key: String?) {

            }

        })
    }

    private fun loadWords() {
        // When groupId is -1 the session is by day, and the same value later picks which
        // preference saveProgress writes.
        groupId = intent.getIntExtra("groupId", -1)
        day = intent.getStringExtra("day") ?: ""
        position = intent.getIntExtra("position", -1)
        // Both queries pass 0 as the second argument. The day query is used when groupId is -1,
        // and the group query otherwise.
        words = (if (groupId == -1) NewCollectionTable.instance.queryWords("j=? and i=?", arrayOf(day, 0.toString())) else NewCollectionTable.instance.queryWords("h=? and i=?", arrayOf(groupId.toString(), 0.toString())))
        // A position of -1 means the caller gave no starting card, so the list is shuffled and
        // starts at 0. When a position is given, the query order is kept so the index still points
        // at the intended entry.
        if (position == -1) {
            position = 0
            words?.let { Collections.shuffle(it) }
        }
        if (words!!.isEmpty()) finish()
    }

    private fun setupViews() {
        translationSwitcher!!.setOnClickListener(this)
        translationView!!.movementMethod = ScrollingMovementMethod.getInstance()
        progressBar!!.max = words!!.size
        // Message 0 is what makes the handler paint the first card or fetch its translation.
        if (words!!.isNotEmpty()) handler.sendEmptyMessage(0)
    }

    private fun initViews() {
        ruwordView = findViewById(R.id.tv_ruword_study)
        ruwordView2 = findViewById(R.id.tv_ruword_study2)
        translationView = findViewById(R.id.tv_translation_study)
        translationSwitcher = findViewById(R.id.va_switch_trans_study)
        russianSwitcher = findViewById(R.id.va_switch_russian_study)
        progressText = findViewById(R.id.tv_learn_progress_study)
        progressBar = findViewById(R.id.pb_progress_study)
        findViewById<View>(com.haoyunhwhuaweixiaomivivo.hyun88oppotencentyinghang.R.id.btn_easy_study).setOnClickListener(this)
        findViewById<View>(com.haoyunhwhuaweixiaomivivo.hyun88oppotencentyinghang.R.id.iv_music_learn2).setOnClickListener(this)
        findViewById<View>(com.haoyunhwhuaweixiaomivivo.hyun88oppotencentyinghang.R.id.btn_unknow_study).setOnClickListener(this)
        findViewById<View>(com.haoyunhwhuaweixiaomivivo.hyun88oppotencentyinghang.R.id.iv_music_learn).setOnClickListener(this)
        findViewById<View>(R.id.title_back_word).setOnClickListener(this)
        findViewById<View>(R.id.title_right_word).setOnClickListener(this)
        findViewById<View>(com.haoyunhwhuaweixiaomivivo.hyun88oppotencentyinghang.R.id.btn_unkn_shang).setOnClickListener(this)
        findViewById<View>(R.id.btn_word_detail).setOnClickListener(this)
    }

    /**
     * The translation panel is reset to child 0 after a reveal. Otherwise it alternates between
     * children 0 and 2. The Russian switcher is flipped and then set back, so the child that was
     * showing before the call ends up showing again, with the current word written into it.
     */
    private fun showWord() {
        if (translationSwitcher == null || russianSwitcher == null) {
            return
        }
        if (words == null || position >= words!!.size) {
            return
        }
        if (translationShown) {
            translationShown = false
            translationSwitcher!!.displayedChild = 0
        } else {
            translationSwitcher!!.displayedChild = if (translationSwitcher!!.displayedChild == 0) 2 else 0
        }
        russianSwitcher!!.displayedChild = if (russianSwitcher!!.displayedChild == 0) 1 else 0
        if (russianSwitcher!!.displayedChild == 0) {
            ruwordView2!!.text = Html.fromHtml(TextFormatter.highlightStress(words!![position].word))
            russianSwitcher!!.displayedChild = 1
        } else {
            ruwordView!!.text = Html.fromHtml(TextFormatter.highlightStress(words!![position].word))
            russianSwitcher!!.displayedChild = 0
        }
        // The 300 ms delay lets the switch take effect before the handler repaints both word
        // views, the translation and the progress.
        handler.sendEmptyMessageDelayed(0, 300)
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.haoyunhwhuaweixiaomivivo.hyun88oppotencentyinghang.R.id.btn_easy_study -> {
                if (words != null) {
                    words!![position].isKnow = true
                    // Wraps around. For example, with 3 words, marking the word at position 2
                    // moves the position to 0.
                    position = if (position < words!!.size - 1) {
                        position + 1
                    } else {
                        0
                    }
                    showWord()
                }
            }
            // Stepping back stops at the first card and does not wrap, and it does not change the
            // known state of any word.
            com.haoyunhwhuaweixiaomivivo.hyun88oppotencentyinghang.R.id.btn_unkn_shang -> if (position > 0) {
                position--
                showWord()
            }
            // Same advance and wrap as the known button, but records the word as unknown, so
            // saveProgress can pick it as the resume point.
            com.haoyunhwhuaweixiaomivivo.hyun88oppotencentyinghang.R.id.btn_unknow_study -> if (words != null) {
                words!![position].isKnow = false
                position = if (position < words!!.size - 1) {
                    position + 1
                } else {
                    0
                }
                showWord()
            }
            R.id.btn_word_detail -> if (words != null && position < words!!.size) {
                WordDetailActivity.start(this, words!![position].indexword)
            }
            com.haoyunhwhuaweixiaomivivo.hyun88oppotencentyinghang.R.id.iv_music_learn, com.haoyunhwhuaweixiaomivivo.hyun88oppotencentyinghang.R.id.iv_music_learn2 -> if (words != null && position < words!!.size && words!![position].indexword != null) {
                TtsManager.speak(words!![position].indexword!!, true)
            }
            R.id.title_back_word -> onBackPressed()
            R.id.title_right_word -> if (words != null && position < words!!.size) {
                // Removes the word from the search history, the collection table and the in-memory
                // list. It then sends the update broadcast and shows a confirmation toast.
                SearchHistory.removeWord(words!![position].indexword!!)
                NewCollectionTable.instance.deleteWordByIndex(words!![position].indexword!!)
                words!!.removeAt(position)
                BroadcastHelper.sendUpdateBroadcast(this@LearnWordsActivity)
                ToastUtil.showToast("删除成功")
                // Checked against the new size. For example, with 5 words, deleting at 4 leaves 4
                // words, and since 4 >= 4, the position resets to 0.
                if (position >= words!!.size) position = 0
                if (words!!.size == 0) {
                    finish()
                    return
                }
                showWord()
            }
            R.id.va_switch_trans_study -> {
                // Hiding again only clears the flag and leaves the panel on its current child. The
                // next showWord call resets the panel.
                translationShown = !translationShown
                if (translationShown) {
                    if (translationSwitcher != null) {
                        translationSwitcher!!.displayedChild = 1
                    }
                }
            }
        }
    }

    /**
     * Returns early if any view is missing. Both Russian views get the same text, so whichever
     * child the switcher shows is up to date.
     */
    private fun updateViews() {
        if (ruwordView == null || ruwordView2 == null || translationView == null || progressBar == null || progressText == null) {
            return
        }
        ruwordView!!.text = Html.fromHtml(TextFormatter.highlightStress(words!![position].word))
        ruwordView2!!.text = Html.fromHtml(TextFormatter.highlightStress(words!![position].word))
        translationView!!.text = words!![position].translation
        translationView!!.scrollTo(0, 0)
        // The progress is 1-based. For example, position 0 of 10 words shows 1 on the bar and
        // "1/10" in the text.
        progressBar!!.progress = position + 1
        progressText!!.text = String.format(Locale.getDefault(), "%d/%d", position + 1, words!!.size)
    }

    /**
     * Scans the list in its current, possibly shuffled, order. For example, with known flags
     * [true, false, true, false], two words are written with state 1, and the word at index 1
     * becomes the resume word.
     */
    private fun saveProgress() {
        val known: MutableList<CollectionWord> = ArrayList()
        var firstUnknown: String? = null
        for (i in words!!.indices) {
            if (words!![i].isKnow) {
                known.add(words!![i])
            } else {
                if (firstUnknown == null) firstUnknown = words!![i].indexword
            }
        }
        NewCollectionTable.instance.updateStates(known, 1)
        // If every word is known, no resume word is written, and the stored day or group entry is
        // left as it was.
        if (firstUnknown != null) {
            if (groupId == -1) {
                PrefsManager.setDayWord(day, firstUnknown, false)
            } else {
                PrefsManager.setCategoryWord(groupId, firstUnknown, false)
            }
        }
    }
}

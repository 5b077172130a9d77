/*
 * Runs a flashcard drill over collected words that belong to one day or one group. onCreate must
 * call loadWords, then bindViews, then setupViews, because setupViews reads both the list and the
 * views. The handler's message 0 refreshes the card, or first fetches a missing translation
 * through WordSearch. The buttons mark words known or unknown, move through the list and then
 * replay the card switch. onDestroy saves the unknown words with state 0 and records the last
 * known word in PrefsManager.
 */
package com.cyleto.russiantool.core.collection

import android.annotation.SuppressLint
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
import com.cyleto.russiantool.audio.TtsManager
import com.cyleto.russiantool.core.BaseActivity
import com.cyleto.russiantool.core.BroadcastHelper
import com.cyleto.russiantool.core.SearchHistory
import com.cyleto.russiantool.core.home.WordDetailActivity
import com.cyleto.russiantool.db.NewCollectionTable
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.helper.TextFormatter
import com.cyleto.russiantool.helper.ToastUtil
import com.cyleto.russiantool.model.CollectionWord
import com.cyleto.russiantool.model.Word
import com.cyleto.russiantool.net.WordSearch
import java.util.ArrayList
import java.util.Collections
import java.util.Locale

/**
 * 收藏单词识记
 */
class LearnKnowWordsActivity : BaseActivity(), View.OnClickListener {
	private lateinit var ruWordView: TextView
	private lateinit var ruWordView2: TextView
	private lateinit var translationView: TextView
	private lateinit var progressText: TextView
	private lateinit var progressBar: ProgressBar
	private lateinit var switchTransAnimator: ViewAnimator
	private lateinit var switchRussianAnimator: ViewAnimator

	/**
	 * Index into words for the current card; it is -1 only inside loadWords until that method
	 * resolves it.
	 */
	private var position: Int = 0
	private var showTranslation: Boolean = false
	private lateinit var words: ArrayList<CollectionWord>
	private lateinit var mDay: String
	/**
	 * -1 selects day mode, which is keyed by mDay; any other value selects group mode.
	 */
	private var groupId = -1

	private val handler = @SuppressLint("HandlerLeak") object : Handler(Looper.getMainLooper()) {
		override fun handleMessage(msg: Message) {
			// The bounds check covers deletions that empty the list, or a message that arrives
			// after the list has shrunk.
			if (msg.what == 0 && position < words.size) {
				// With no stored translation, the card is filled in later by the WordSearch
				// callback instead.
				if (TextUtils.isEmpty(words[position].translation)) {
					loadTranslation(words[position].indexword)
				} else {
					updateCardViews()
				}
			}
		}
	}

	override fun getLayoutId(): Int = R.layout.activity_learn_know_words

	private fun setupViews() {
		switchTransAnimator.setOnClickListener(this)
		//使可滚动
		translationView.movementMethod = ScrollingMovementMethod.getInstance()
		// The maximum equals the word count, so progress reaches full on the last card, since
		// updateCardViews sets position + 1.
		progressBar.max = words.size
		if (words.size > 0) {
			handler.sendEmptyMessage(0)
		}
	}

	private fun showCurrentWord() {
		if (showTranslation) {
			showTranslation = false
			switchTransAnimator.displayedChild = 0
		} else {
			// Each call changes the translation child: it goes from 1 back to 0, or alternates
			// between 0 and 2.
			switchTransAnimator.displayedChild = if (switchTransAnimator.displayedChild == 0) 2 else 0
		}
		// The displayed child is flipped and then flipped back by the branch below, so it ends
		// where it started. Starting at 0, ruWordView gets the new word; starting at 1,
		// ruWordView2 does.
		switchRussianAnimator.displayedChild = if (switchRussianAnimator.displayedChild == 0) 1 else 0
		if (switchRussianAnimator.displayedChild == 0) {
			ruWordView2.text = Html.fromHtml(TextFormatter.highlightStress(words[position].word))
			switchRussianAnimator.displayedChild = 1
		} else {
			ruWordView.text = Html.fromHtml(TextFormatter.highlightStress(words[position].word))
			switchRussianAnimator.displayedChild = 0
		}
		// The 300 ms delay lets the card switch play before updateCardViews overwrites both word
		// views and the translation.
		handler.sendEmptyMessageDelayed(0, 300)
	}

	private fun bindViews() {
		ruWordView = findViewById(R.id.tv_ruword_study)
		ruWordView2 = findViewById(R.id.tv_ruword_study2)
		translationView = findViewById(R.id.tv_translation_study)
		switchTransAnimator = findViewById(R.id.va_switch_trans_study)
		switchRussianAnimator = findViewById(R.id.va_switch_russian_study)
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

	private fun loadWords() {
		groupId = intent.getIntExtra("groupId", -1)
		mDay = intent.getStringExtra("day") ?: ""
		// With no "position" extra, the value is -1, which means shuffle the list and start at 0.
		// A supplied position keeps the stored order.
		position = intent.getIntExtra("position", -1)

		words = if (groupId == -1) {
			// The "1" argument for column i is shared by both queries; only the j/h filter differs
			// between day and group mode.
			NewCollectionTable.instance.queryWords("j=? and i=?", arrayOf(mDay, 1.toString()))
		} else {
			NewCollectionTable.instance.queryWords("h=? and i=?", arrayOf(groupId.toString(), 1.toString()))
		}
		if (words.size == 0) {
			this.finish()
		}
		if (position == -1) {
			position = 0
			Collections.shuffle(words)
		}
		if (words.size > 0) {
			for (word in words) {
				// Every word starts out known, so saveProgress writes state 0 only for words the
				// user explicitly marked unknown.
				word.isKnow = true
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		loadWords()
		bindViews()
		setupViews()
	}

	private fun updateCardViews() {
		ruWordView.text = Html.fromHtml(TextFormatter.highlightStress(words[position].word))
		// Both Russian views get the same text, so the card shows the word whichever animator
		// child is visible.
		ruWordView2.text = Html.fromHtml(TextFormatter.highlightStress(words[position].word))
		translationView.text = words[position].translation
		translationView.scrollTo(0, 0)
		progressBar.progress = position + 1
		// For example, position 2 in 10 words shows "3/10".
		progressText.text = String.format(Locale.getDefault(), "%d/%d", position + 1, words.size)
	}

	private fun saveProgress() {
		val unknownWords = ArrayList<CollectionWord>()
		// This first takes the earliest known word in list order, and is then replaced by the
		// current word if that one is known. For [a known, b unknown, c known], position 1 saves a
		// and position 2 saves c.
		var lastKnowWord: String? = null
		for (i in words.indices) {
			if (!words[i].isKnow) {
				unknownWords.add(words[i])
			} else if (lastKnowWord == null) {
				lastKnowWord = words[i].indexword
			}
		}
		// This call runs even when unknownWords is empty.
		NewCollectionTable.instance.updateStates(unknownWords, 0)
		if (position in 0 until words.size) {
			if (words[position].isKnow) {
				lastKnowWord = words[position].indexword
			}
			if (lastKnowWord != null) {
				if (groupId == -1) {
					PrefsManager.setDayWord(mDay, lastKnowWord, true)
				} else {
					PrefsManager.setCategoryWord(groupId, lastKnowWord, true)
				}
			}
		}
	}

	override fun onDestroy() {
		// Saving before super.onDestroy uses the in-memory isKnow flags collected during the
		// session.
		saveProgress()
		super.onDestroy()
	}

	override fun onClick(v: View) {
		when (v.id) {
			R.id.btn_word_detail -> {
				if (position < words.size) {
					WordDetailActivity.start(this@LearnKnowWordsActivity, words[position].indexword)
				}
			}
			com.haoyunhwhuaweixiaomivivo.hyun88oppotencentyinghang.R.id.btn_easy_study -> {
				// Marks the word known and moves forward, wrapping from the last index to 0; for
				// example, index 4 of 5 goes to 0.
				words[position].isKnow = true
				if (position < words.size - 1) {
					position++
				} else {
					position = 0
				}
				showCurrentWord()
			}
			com.haoyunhwhuaweixiaomivivo.hyun88oppotencentyinghang.R.id.btn_unkn_shang -> {
				// Going back stops at the first word instead of wrapping.
				if (position > 0) {
					position--
					showCurrentWord()
				}
			}
			com.haoyunhwhuaweixiaomivivo.hyun88oppotencentyinghang.R.id.btn_unknow_study -> {
				// Same move as the known button, but the word is flagged for state 0 when saving.
				words[position].isKnow = false
				if (position < words.size - 1) {
					position++
				} else {
					position = 0
				}
				showCurrentWord()
			}
			com.haoyunhwhuaweixiaomivivo.hyun88oppotencentyinghang.R.id.iv_music_learn2, com.haoyunhwhuaweixiaomivivo.hyun88oppotencentyinghang.R.id.iv_music_learn -> TtsManager.speak(words[position].indexword!!, true)
			R.id.title_back_word -> onBackPressed()
			R.id.title_right_word -> {
				// Removes the word from search history, the collection table and this list, then
				// broadcasts so other screens can refresh.
				SearchHistory.removeWord(words[position].indexword!!)
				NewCollectionTable.instance.deleteWordByIndex(words[position].indexword!!)
				words.removeAt(position)
				BroadcastHelper.sendUpdateBroadcast(this)
				ToastUtil.showToast("删除成功")
				// Deleting the last word restarts at 0: deleting index 4 of 5 leaves 4, and 4 >= 4.
				if (position >= words.size) {
					position = 0
				}
				if (words.size == 0) {
					finish()//去除之后为0
				} else {
					showCurrentWord()
				}
			}
			R.id.va_switch_trans_study -> {
				showTranslation = !showTranslation
				// Turning the flag off changes no view here; the next showCurrentWord sees the
				// flag as false and toggles the translation child between 0 and 2.
				if (showTranslation) {
					switchTransAnimator.displayedChild = 1
				}
			}
		}
	}

	private fun loadTranslation(index: String?) {
		WordSearch.search(index, object : WordSearch.SearchListener {
			override fun onFound(key: String?, word: Word?) {
				// A result that arrives after the user moved on or deleted is dropped; the word
				// searched for is looked up again when it comes back on screen.
				if (word != null && position < words.size && words[position].indexword == index) {
					// 标记收藏单词列表库更新
					NewCollectionTable.instance.updateWord(word)
					// The fetched fields are copied into the list entry so that revisiting this
					// card skips the search.
					words[position].translation = word.translation
					words[position].shuangyu = word.shuangyu
					words[position].bianhua = word.bianhua
					updateCardViews()
				}
			}

			// When nothing is found or the search fails, the card is left unchanged, and the next
			// visit searches again because translation is still empty.
			override fun onNotFound(index: String?) {
			}

			override fun onFailed(index: String?) {
			}
		})
	}
}

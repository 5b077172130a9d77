/*
 * Shows the word drill home screen: a CircleView with the learned count and the number of words
 * left, plus two buttons that both open WordListActivity. The buttons are wired once in onCreate,
 * while the counts are read again in onResume.
 */
package com.cyleto.russiantool.core.words

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseActivity
import com.cyleto.russiantool.db.WordDatabase
import com.cyleto.russiantool.widget.CircleView

/**
 * 词汇主页
 */
class WordMainActivity : BaseActivity() {

    private fun bindProgress() {
        title = "词汇"
        // These are two separate queries, and the remaining count is their difference. For
        // example, 500 words with 120 learned shows "还剩 380 >".
        val totalWords = WordDatabase.obtain().countWords()
        val learned = WordDatabase.obtain().countLearned()

        findViewById<CircleView>(R.id.mCircleView).learnText = learned.toString()
        findViewById<CircleView>(R.id.mCircleView).lastText = "还剩 ${totalWords - learned} >"
    }

    private fun bindButtons() {
        findViewById<Button>(R.id.btn_learn_word_fragment).setOnClickListener {
            WordListActivity.start(this)
        }
        findViewById<Button>(R.id.btn_learnagain_word_fragment).setOnClickListener {
            WordListActivity.start(this)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_words_main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindButtons()
    }

    // Read again each time the drill home shows, so a drill that saved known words is counted.
    override fun onResume() {
        super.onResume()
        bindProgress()
    }

    companion object {
        /**
         * A null context does nothing, because of the safe call.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, WordMainActivity::class.java))
        }
    }
}

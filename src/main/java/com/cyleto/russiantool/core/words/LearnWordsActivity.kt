/*
 * Runs a flash-card session over a batch of words that WordDatabase returns for a category
 * position and a count, and loops through the batch until the learner leaves. Each card opens on
 * the word side (switcher child 0), and showTrans flips it to the translation. Every button moves
 * through nextPosition or prePosition and then redraws with setupEachWord. Study time builds up
 * between onResume and onPause. The back key opens AlertActivity with request code 888, and known
 * words are written to the database and the screen closed only when that returns RESULT_CANCELED.
 */
package com.cyleto.russiantool.core.words

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ViewAnimator
import com.cyleto.russiantool.R
import com.cyleto.russiantool.audio.TtsManager
import com.cyleto.russiantool.core.BaseActivity
import com.cyleto.russiantool.db.WordDatabase
import com.cyleto.russiantool.helper.TextFormatter
import com.cyleto.russiantool.helper.ToastUtil
import com.cyleto.russiantool.model.WordBean
import java.util.Locale

/**
 * 开启单词学习
 */
class LearnWordsActivity : BaseActivity() {

    private lateinit var mWords: List<WordBean>

    /**
     * Index of the card on screen, kept within 0..size-1 because nextPosition wraps and
     * prePosition stops at 0.
     */
    private var currentIndex = 0
    /**
     * Counts wraps from the last word back to the first; any nonzero value means every word has
     * been shown.
     */
    private var circleNum = 0


    private lateinit var mProgressBar: ProgressBar
    private lateinit var mRuwordView: TextView
    private lateinit var mTranslationView: TextView
    private lateinit var mLearnProgressView: TextView
    private lateinit var mSwitcher: ViewAnimator
    //学习计时
    private var learnTime: Long = 0L
    /**
     * Time of the last onResume or back press; learnTime adds the span since then.
     */
    private var startTime: Long = 0L

    /**
     * Same steps as the btn_easy_study listener in onCreate.
     */
    fun knowAction(view: View) {
        recordKnow()
        nextPosition()
        setupEachWord()
    }

    fun showTrans(view: View) {
        // Only flips forward; setupEachWord turns the card back to the word side.
        if (mSwitcher.displayedChild == 0) {
            mSwitcher.displayedChild = 1
        }
    }


    override fun onPause() {
        super.onPause()
        learnTime += System.currentTimeMillis() - startTime
    }

    override fun onResume() {
        super.onResume()
        startTime = System.currentTimeMillis()
    }

    //设置界面元素
    private fun setupViews() {
        // Only this first draw sets max, since the batch size does not change during the session.
        mProgressBar.max = mWords.size
        mProgressBar.progress = currentIndex + 1
        mTranslationView.text = mWords[currentIndex].translation
        mRuwordView.text = TextFormatter.formatWord(mWords[currentIndex])
        mLearnProgressView.text = String.format(
            Locale.getDefault(),
            "%d/%d",
            currentIndex + 1,
            mWords.size
        )
    }

    //设置新的单词数据
    private fun setupEachWord() {
        mSwitcher.displayedChild = 0
        mRuwordView.text = TextFormatter.formatWord(mWords[currentIndex])
        mTranslationView.text = mWords[currentIndex].translation
        mProgressBar.progress = currentIndex + 1
        mLearnProgressView.text = String.format(
            Locale.getDefault(),
            "%d/%d",
            currentIndex + 1,
            mWords.size
        )

    }


    private fun nextPosition() {
        // With 30 words, moving on from index 29 goes to index 0 and raises circleNum to 1.
        if (currentIndex < mWords.size - 1) {
            currentIndex += 1
        } else {
            circleNum += 1
            currentIndex = 0
        }
    }

    private  fun  prePosition(){
        if (currentIndex > 0) {
            currentIndex -= 1
        } else {
            ToastUtil.showToast("已是第一个")
        }
    }


     private fun play() {
        // Only words that TextFormatter reports as Cyrillic are spoken.
        if (currentIndex < mWords.size) {
            val ruword = mWords[currentIndex].ruword
            if (TextFormatter.isCyrillic(ruword)) {
                TtsManager.speak(ruword, true)
            }
        }
    }

    //记录本轮学习
    private fun recordKnow() {
        // Marks the word still on screen, so it must run before nextPosition(). Level rises again
        // each time the word is marked known in a later pass.
        mWords[currentIndex].isKnow = true
        mWords[currentIndex].level = mWords[currentIndex].level + 1
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 888 is the request code onBackPressed passes to AlertActivity.
        if (requestCode == 888) {
            when (resultCode) {
                // Both learnAgain and the back key in AlertActivity return this, and the session
                // carries on at the same word.
                RESULT_OK -> {
                }
                // The rest button path stores the known words and then ends the session.
                RESULT_CANCELED -> {
                    learnWords()
                    finish()
                }
            }
        }
    }

    /**
     * super is not called, so back does not close the activity; it closes only through the
     * AlertActivity result.
     */
    override fun onBackPressed() {
        //记录学习停止时的学习时长
        learnTime += System.currentTimeMillis() - startTime
        // The span is already added to learnTime, so it is restarted here to keep the onPause that
        // follows while AlertActivity covers this screen from counting it again.
        startTime = System.currentTimeMillis()
        // On the first pass the count is the cards reached so far, for example 10 at index 9;
        // after any wrap it is the whole batch, such as 30.
        val count = if (circleNum == 0) currentIndex + 1 else mWords.size
        AlertActivity.start(this@LearnWordsActivity, learnTime, count, 888)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "学习"
        // Without extras, position 1 and a count of 1 are used.
        val pos = intent.getIntExtra("pos", 1)
        //行 从1开始
        val size = intent.getIntExtra("size", 1)
        //列 元素个数
        //加载数据
        mWords = savedInstanceState?.getSerializable("words") as? List<WordBean> ?: WordDatabase.obtain().queryWordsByLetter(pos, size)
        //恢复数据
        learnTime = savedInstanceState?.getLong("learnTime") ?: 0L
        currentIndex = savedInstanceState?.getInt("currentIndex") ?: 0
        circleNum = savedInstanceState?.getInt("circleNum") ?: 0
        //如果当前没有元素，则直接退出界面
        if (mWords.isEmpty()) {
            // Returns before the views are looked up, so nothing after this point runs for an
            // empty batch.
            finish()
            return
        }
        mProgressBar = findViewById(R.id.mProgressBar)
        mRuwordView = findViewById(R.id.mRuwordView)
        mSwitcher = findViewById(R.id.mSwitcher)
        mTranslationView = findViewById(R.id.mTranslationView)
        mLearnProgressView = findViewById(R.id.mLearnProgressView)
        //设置支持滚动
        mTranslationView.movementMethod = ScrollingMovementMethod.getInstance()
        val btnEasyStudy = findViewById<TextView>(R.id.btn_easy_study)
        btnEasyStudy.setOnClickListener {
            recordKnow()
            nextPosition()
            setupEachWord()
        }

        // Moves on without marking; a mark set on an earlier pass stays, because nothing in this
        // class clears isKnow.
        val btnUnknowStudy = findViewById<TextView>(R.id.btn_unknow_study)
        btnUnknowStudy.setOnClickListener {
            nextPosition()
            setupEachWord()
        }

        val ivMusicLearn = findViewById<ImageView>(R.id.iv_music_learn)
        ivMusicLearn.setOnClickListener {
            play()
        }
        val ivMusicLearn2 = findViewById<ImageView>(R.id.iv_music_learn2)
        ivMusicLearn2.setOnClickListener {
            play()
        }
        val btnUnknShang = findViewById<TextView>(R.id.btn_unkn_shang)
        // At index 0 prePosition only shows a toast, and the redraw shows the same word turned
        // back to its word side.
        btnUnknShang.setOnClickListener {
            prePosition()
            setupEachWord()
        }
        setupViews()
    }

    // The words with their known marks, the place and the time studied survive a recreation.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("words", ArrayList(mWords))
        outState.putLong("learnTime", learnTime)
        outState.putInt("currentIndex", currentIndex)
        outState.putInt("circleNum", circleNum)
    }

    //记录学习的单词
    private fun learnWords() {
        // Every word marked known at any point, including marks restored from saved state, goes to
        // updateStatuses; unmarked words are not passed.
        val knownWords = mWords.filter {
            return@filter it.isKnow
        }
        WordDatabase.obtain().updateStatuses(knownWords.toMutableList())
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_word_learn_words
    }

    companion object {
        fun start(context: Context, position: Int, count: Int) {
            val intent = Intent(context, LearnWordsActivity::class.java).apply {
                // These keys must match the extras onCreate reads.
                putExtra("pos", position)
                putExtra("size", count)
            }
            context.startActivity(intent)
        }
    }

}

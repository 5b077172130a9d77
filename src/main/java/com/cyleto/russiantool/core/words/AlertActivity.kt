/*
 * Shows a summary of one study session, the number of words and the time spent, both passed in as
 * intent extras by start. It reports the learner's choice back through the activity result:
 * learnAgain and the back key return RESULT_OK, and rest returns RESULT_CANCELED. The caller reads
 * that result in onActivityResult under the request code it gave to start.
 */
package com.cyleto.russiantool.core.words

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseActivity
import com.cyleto.russiantool.helper.TextFormatter

class AlertActivity : BaseActivity() {

    fun learnAgain(view: View) {
        setResult(Activity.RESULT_OK)
        finish()
    }

    fun rest(view: View) {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras fall back to 0, so the screen then reports zero words and a zero
        // duration.
        val time = intent.getLongExtra("time", 0)
        val size = intent.getIntExtra("size", 0)
        val mLearnWordsView = findViewById<TextView>(R.id.mLearnWordsView)
        mLearnWordsView.text = "本次学习${size}个新单词"
        val mLearnTimeView = findViewById<TextView>(R.id.mLearnTimeView)
        mLearnTimeView.text = TextFormatter.formatDuration(time)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_word_alert
    }

    companion object {
        /**
         * The extra keys "time" and "size" must match the ones onCreate reads.
         */
        fun start(activity: Activity, learnTime: Long, totalNum: Int, requestCode: Int) {
            val intent = Intent(activity, AlertActivity::class.java)
            intent.putExtra("time", learnTime)
            intent.putExtra("size", totalNum)
            activity.startActivityForResult(intent, requestCode)
        }
    }


}

/*
 * Offers a menu of extra tools: the pinyin-to-Russian lookup screen, several external translation
 * and conjugation web pages, and app sharing. onCreate sends the clicks of every tool tile to
 * onClick, which branches on the view id.
 */
package com.cyleto.russiantool.core.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseActivity
import com.cyleto.russiantool.helper.AdNavigator
import com.cyleto.russiantool.helper.ShareHelper
import com.cyleto.russiantool.helper.StatsTracker

/**
 * Holds no state, so each click is handled on its own.
 */
class ToolActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.tools_biange).setOnClickListener(this)
        findViewById<View>(R.id.tools_pinyin).setOnClickListener(this)
        findViewById<View>(R.id.tools_share).setOnClickListener(this)
        findViewById<View>(R.id.tools_google).setOnClickListener(this)
        findViewById<View>(R.id.tools_ms).setOnClickListener(this)
        findViewById<View>(R.id.tools_de).setOnClickListener(this)
        setTitle("工具")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_tool
    }

    override fun onClick(v: View) {
        when (v.id) {
            // This is the only tool that does not log a StatsTracker event before it opens.
            R.id.tools_pinyin -> PinYinToRussianActivity.start(this)
            R.id.tools_biange -> {
                // Each web tool first logs its own event name, then opens its page through
                // AdNavigator with a title to show. Every one of them passes the same trailing
                // true.
                StatsTracker.logEvent(this, "eybwb")
                AdNavigator.openWebPage(this, "http://ru.conjugation.example/blog/htmls/eybwb.html", "俄语变位表", true)
            }
            R.id.tools_ms -> {
                StatsTracker.logEvent(this, "bing")
                AdNavigator.openWebPage(this, "https://cn.bing.com/translator/?ref=SALL&mkt=zh-CN",
                        "Bing翻译", true)
            }
            R.id.tools_google -> {
                StatsTracker.logEvent(this, "google")
                AdNavigator.openWebPage(this, "http://translate.google.cn/", "谷歌翻译", true)
            }
            R.id.tools_de -> {
                StatsTracker.logEvent(this, "de")
                AdNavigator.openWebPage(this, "https://bkrs.info/", "大БКРС翻译", true)
            }
            R.id.tools_share -> {
                StatsTracker.logEvent(this, "dicshare")
                ShareHelper.share(this)
            }
        }
    }

    companion object {

        /**
         * A null context is ignored and nothing is started.
         */
        fun start(context: Context?) {
            if (context != null) {
                val intent = Intent(context, ToolActivity::class.java)
                context.startActivity(intent)
            }
        }
    }
}

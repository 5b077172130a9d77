/*
 * Shows the dictionary entry for the "key" extra and lets the page inside the WebView call back
 * into the activity. onCreate reads the key, builds three tabs, configures the WebView, and then
 * loadWord asks WordSearch for the entry. The switcher shows child 0 while waiting, 1 with the
 * entry and 2 when nothing is found. The Word held in the word field is shared by the tabs, the
 * speak button and the JavaScript bridge, and syncWord replaces it and redraws the selected tab.
 */
package com.cyleto.russiantool.core.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import androidx.annotation.Keep
import com.google.android.material.tabs.TabLayout
import com.cyleto.russiantool.R
import com.cyleto.russiantool.audio.TtsManager
import com.cyleto.russiantool.core.BaseActivity
import com.cyleto.russiantool.core.home.view.MiniSearchDialog
import com.cyleto.russiantool.core.home.view.WordWrongDialog
import com.cyleto.russiantool.helper.StatsTracker
import com.cyleto.russiantool.helper.TextFormatter
import com.cyleto.russiantool.model.Word
import com.cyleto.russiantool.net.WordSearch
import kotlinx.android.synthetic.main.activity_word_detail.*

/**
 * 单词详情
 */
class WordDetailActivity : BaseActivity(), TabLayout.OnTabSelectedListener, View.OnClickListener {

    // This is the raw lookup key. It may differ from the entry's indexword, and in that case
    // showWordText adds a prefix.
    private var key: String? = null
    private var word: Word? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_word_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        readKey()
        setupViews()

        loadWord()
    }

    // Positions 0–2 follow the order the tabs are added in setupViews. Only the third tab loads
    // with markStress set to true.
    override fun onTabReselected(tab: TabLayout.Tab?) {
        // Each position also calls a different StatsTracker method before loading its HTML. While
        // word is still null, null HTML is passed on to WebViewHelper.
        when (tab?.position) {
            0 -> {
                StatsTracker.onStop(this)
                loadHtml(word?.translation, false)
            }
            1 -> {
                StatsTracker.pauseSession(this)
                loadHtml(word?.shuangyu, false)
            }
            2 -> {
                StatsTracker.startSession(this)
                loadHtml(word?.bianhua, true)
            }
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Selecting and reselecting share one path, so tapping the current tab reloads its
        // content.
        onTabReselected(tab)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onClick(v: View) {
        // Until an entry has loaded there is nothing to speak, so clicks are ignored.
        val word = word ?: return
        TtsManager.speak(word.indexword!!, true)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupViews() {
        title = "详情"

        // mTabLayout
        (mTabLayout.newTab().apply {
            setText(R.string.jieshi)
            mTabLayout.addTab(this)
        })
        (mTabLayout.newTab().apply {
            setText(R.string.shuangyu)
            mTabLayout.addTab(this)
        })
        (mTabLayout.newTab().apply {
            setText(R.string.bianhua)
            mTabLayout.addTab(this)
        })

        // The listener is added after the three tabs, so adding them (which selects the first)
        // does not trigger a load while word is still null.
        mTabLayout.addOnTabSelectedListener(this)
        mMusicBtn.setOnClickListener(this)

        // mWebView
        mWebView.settings.apply {
            loadWithOverviewMode = true
            useWideViewPort = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            setJavaScriptEnabled(true)
            domStorageEnabled = true
            setSupportZoom(true)
            setTextZoom(120)
        }
        // The page can call search, wrong, sync and zxcx on the object exposed as rdc. JavaScript
        // is enabled above so that the page can reach it.
        mWebView.addJavascriptInterface(AndroidToJs(), "rdc")
    }

    private fun readKey() {
        key = intent.getStringExtra("key")
    }

    private fun loadWord() {
        mSwitcher.displayedChild = 0
        WordSearch.search(key, object : WordSearch.SearchListener {
            override fun onFound(keyword: String?, word: Word?) {
                this@WordDetailActivity.word = word

                showWord()
            }

            override fun onNotFound(keyword: String?) {
                mSwitcher.displayedChild = 2
                mWordText.text = "未找到，进入线上查询试试"
            }

            override fun onFailed(keyword: String?) {

            }
        })
    }

    private fun showWord() {
        mSwitcher.displayedChild = 1
        if (word != null) {
            // Reselecting tab 0 on every load returns the view to the translation, even if another
            // tab was chosen before.
            mTabLayout.selectTab(mTabLayout.getTabAt(0))
            showWordText()
            loadHtml(word?.translation, false)
        }
    }

    private fun showWordText() {
        val word = word ?: return
        // When the key differs from the entry's indexword, the shown word gets a prefix marking it
        // as a different form than the one searched. Kotlin's equals on a nullable key also
        // handles a null key.
        val prefix = if (key.equals(word.indexword)) {
            ""
        } else {
            "原型："
        }
        // highlightStress returns markup that Html.fromHtml turns into styled text. word.word must
        // be non-null here.
        mWordText.text = Html.fromHtml(TextFormatter.highlightStress(prefix + word.word!!))
    }

    fun syncWord() {
        // Unlike loadWord, this uses lookup and leaves the switcher and the word text alone. It
        // redraws only the selected tab, using the same field-to-position mapping as
        // onTabReselected.
        WordSearch.lookup(key, object : WordSearch.SearchListener {
            override fun onFound(keyword: String?, word: Word?) {
                this@WordDetailActivity.word = word

                when (mTabLayout?.selectedTabPosition) {
                    0 -> loadHtml(this@WordDetailActivity.word?.translation, false)
                    1 -> loadHtml(this@WordDetailActivity.word?.shuangyu, false)
                    2 -> loadHtml(this@WordDetailActivity.word?.bianhua, true)
                }
            }

            override fun onNotFound(keyword: String?) {

            }

            override fun onFailed(keyword: String?) {

            }
        })
    }

    private fun loadHtml(html: String?, markStress: Boolean) {
        WebViewHelper.loadHtml(mWebView, html, markStress, true, true)
    }

    @Keep
    inner class AndroidToJs {
        @JavascriptInterface
        fun search(word: String) {
            MiniSearchDialog.Launcher.show(supportFragmentManager, word)
        }

        @JavascriptInterface
        fun wrong() {
            WordWrongDialog.Launcher.show(supportFragmentManager, word)
        }

        @JavascriptInterface
        fun sync() {
            syncWord()
        }

        @JavascriptInterface
        fun zxcx() {
            // Online search opens only once an entry has loaded. The original key, not the entry's
            // word, is passed on as KEY, which is the extra OnlineSearchActivity reads.
            if (word != null) {
                val intent = Intent(this@WordDetailActivity, OnlineSearchActivity::class.java)
                intent.putExtra("KEY", key.orEmpty())
                startActivity(intent)
            }
        }
    }

    companion object {
        fun start(context: Context?, key: String?) {
            if (context != null && key != null) {
                val intent = Intent(context, WordDetailActivity::class.java)
                intent.putExtra("key", key)
                context.startActivity(intent)
            }
        }
    }
}

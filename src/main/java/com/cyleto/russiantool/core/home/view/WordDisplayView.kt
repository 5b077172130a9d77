/*
 * Displays one looked-up word: a title line, a favorite button, a pronunciation button, and a
 * WebView that renders one of three HTML fields of the word. A three-tab layout chooses which
 * field is shown. bind() supplies the query key and the word, which may be null, and resets to the
 * first tab. Tab clicks, horizontal swipes detected in dispatchTouchEvent, and syncWord() all
 * render through loadWordContent. Pull-to-refresh is enabled only while the WebView is scrolled to
 * the top, and it notifies the DismissListener set via setShowInputAction. Page JavaScript calls
 * back into this view through AndroidToJs.
 */
package com.cyleto.russiantool.core.home.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.fragment.app.FragmentManager
import com.google.android.material.tabs.TabLayout
import com.cyleto.russiantool.R
import com.cyleto.russiantool.audio.TtsManager
import com.cyleto.russiantool.core.SearchHistory
import com.cyleto.russiantool.core.home.DismissListener
import com.cyleto.russiantool.core.home.WebViewHelper
import com.cyleto.russiantool.core.home.OnlineSearchActivity
import com.cyleto.russiantool.core.home.WordFavoriteClickListener
import com.cyleto.russiantool.core.home.WordInsertActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.helper.StatsTracker
import com.cyleto.russiantool.helper.TextFormatter
import com.cyleto.russiantool.model.Word
import com.cyleto.russiantool.net.WordSearch
import com.cyleto.russiantool.online.HOBean
import com.cyleto.russiantool.online.OnlineAd
import com.cyleto.russiantool.widget.WebView
import kotlin.math.abs

class WordDisplayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), View.OnClickListener, WordFavoriteClickListener.WordChangeListener,
    TabLayout.OnTabSelectedListener, WebView.OnScrollChangeListener,
    WebView.OnMoveListener {
    private var wordText: TextView? = null
    private var collectButton: Button? = null
    private var musicButton: Button? = null
    private var webView: WebView? = null
    private var tabLayout: TabLayout? = null
    private var swipeRefresh: SwipeRefreshLayout? = null

    /**
     * word is the entry shown for the query in key, or null when bind received none. updateTitle
     * compares the two.
     */
    private var word: Word? = null
    private var key: String? = null
    internal var mFragmentManager: FragmentManager? = null

    /**
     * Coordinates of the last ACTION_DOWN and ACTION_UP, compared by handleSwipe.
     */
    private var downX = 0f
    private var downY = 0f
    private var upX = 0f
    private var upY = 0f
    private var showInputAction: DismissListener? = null
    private var hoBean: HOBean? = null

    init {
        init(context)
    }

    /**
     * Shows the filled icon when SearchHistory contains the word's indexword. With a null word
     * nothing changes, so the previous icon stays.
     */
    private fun updateCollectButton() {
        word?.let {
            collectButton?.setBackgroundResource(
                if (SearchHistory.containsWord(it.indexword))
                    R.drawable.icon_home_coll_y
                else
                    R.drawable.icon_home_coll
            )
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.home_word_display, this, true)
        wordText = findViewById(R.id.home_word_view_word)
        webView = findViewById(R.id.home_word_view_wv)
        collectButton = findViewById(R.id.home_word_view_coll)
        musicButton = findViewById(R.id.home_word_view_music)
        tabLayout = findViewById(R.id.tabLayout)
        swipeRefresh = findViewById(com.haoyunhwhuaweixiaomivivo.hyun88oppotencentyinghang.R.id.mSwipe)

        musicButton!!.setOnClickListener(this)
        wordText!!.setOnClickListener(this)

        // textZoom is read here and again in bind and updateTextZoom, so a changed preference
        // applies on the next bind.
        val webSettings = webView!!.settings
        // 设置WebView支持缩放
        webSettings.setSupportZoom(true)
        // textZoom is a percentage, so 100 is normal size. The value comes from
        // PrefsManager.getTextZoom.
        webSettings.textZoom = PrefsManager.getTextZoom()

        webSettings.useWideViewPort = true
        webSettings.javaScriptEnabled = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.loadWithOverviewMode = true
        webSettings.domStorageEnabled = true // 显式开启 DOM 存储

        // Exposes AndroidToJs to page scripts under the JavaScript name "rdc". Only its
        // @JavascriptInterface methods are callable from there.
        webView!!.addJavascriptInterface(AndroidToJs(), "rdc")
        StatsTracker.onStop(context)

        hoBean = OnlineAd.loadBean()

        // Tab order is fixed: positions 0, 1 and 2 map to translation, shuangyu and bianhua in
        // selectTab and syncWord, and selectNextTab's bound of 3 assumes exactly these three tabs.
        tabLayout?.apply {
            addTab(newTab().apply { setText(R.string.jieshi) })
            addTab(newTab().apply { setText(R.string.shuangyu) })
            addTab(newTab().apply { setText(R.string.bianhua) })
            addOnTabSelectedListener(this@WordDisplayView)
        }
        webView?.setXOnScrollChangeListener(this)
        webView?.setXOnMoveListener(this)
        // A pull does not reload anything. It stops the refresh indicator at once and forwards to
        // showInputAction.
        swipeRefresh?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                swipeRefresh?.isRefreshing = false
                showInputAction?.onDismiss()
            }
        })
    }

    override fun onWebViewScrollChanged(left: Int, top: Int, oldLeft: Int, oldTop: Int) {
        // Pull-to-refresh is enabled only at top 0, so pulling down while the page is scrolled
        // just scrolls the content.
        swipeRefresh?.isEnabled = top == 0
    }

    fun setFragmentManager(fragmentManager: FragmentManager) {
        this.mFragmentManager = fragmentManager
    }

    fun setShowInputAction(showInputAction: DismissListener?) {
        this.showInputAction = showInputAction
    }

    // 记录按下和抬起的位置，用于判断左右滑动
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Events are only recorded. super's result is returned, so child views still receive every
        // touch.
        if (event != null) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.x
                    downY = event.y
                }

                MotionEvent.ACTION_UP -> {
                    upX = event.x
                    upY = event.y
                    handleSwipe()
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    private fun handleSwipe() {
        // A move counts as horizontal only when the x distance exceeds five times the y distance.
        // With dx = -120 and dy = 20, 120 > 100, so it is a left swipe and the next tab is
        // selected. With dy = 30, 120 > 150 fails and the tab stays.
        val horizontalSwipe: Boolean = abs(upX - downX) > abs(upY - downY) * 5
        if (horizontalSwipe) {
            // 左右滑
            if ((upX - downX) > 0) {
                selectPreviousTab()
            } else {
                selectNextTab()
            }
        }
    }

    /**
     * Resets to the first tab and loads the translation. With a null word, the favorite and music
     * buttons are hidden. With a non-null word, mFragmentManager must already be set, because it
     * is dereferenced with !!.
     */
    fun bind(key: String, word: Word?) {
        this.key = key
        this.word = word
        webView?.getSettings()?.setTextZoom(PrefsManager.getTextZoom())
        tabLayout?.selectTab(tabLayout?.getTabAt(0))
        updateTitle()
        updateCollectButton()
        loadWordContent(this.word?.translation, false)
        if (word != null) {
            collectButton?.visibility = VISIBLE
            collectButton?.setOnClickListener(
                WordFavoriteClickListener(mFragmentManager!!, this.word, this)
            )
        } else {
            collectButton?.setOnClickListener(null)
            collectButton?.visibility = GONE
            musicButton?.visibility = GONE
        }
    }

    /**
     * When the query equals the word's indexword, the title is the word alone. Otherwise the title
     * is a labelled HTML string with a line break. Either form passes through highlightStress and
     * Html.fromHtml. The music button is hidden when m is -1. Without a word, the placeholder
     * depends on whether key is empty.
     */
    private fun updateTitle() {
        word?.let {
            val title: String =
                if (key!! == it.indexword!!) it.word!!
                else "原型：" + it.word!! + " <br/>仍要查看"
            wordText!!.text =
                Html.fromHtml(TextFormatter.highlightStress(title))
            musicButton?.visibility = if (it.m == -1) GONE else VISIBLE
        } ?: kotlin.run {
            wordText?.text = if (TextUtils.isEmpty(key)) "输入要查询的俄语或汉语"
            else "未找到，进入线上查询试试"
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        selectTab(tab?.position)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    /**
     * Tapping the title re-fetches the current word, or opens online search for key when no word
     * was found.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.home_word_view_word -> {
                if (word != null) {
                    syncWord()
                } else {
                    StatsTracker.logEvent(getContext(), "de")
                    OnlineSearchActivity.start(v.getContext(), key)
                }
            }

            R.id.home_word_view_music -> {
                word?.let {
                    StatsTracker.onStart(getContext())
                    TtsManager.speak(it.indexword!!, true)
                }
            }

        }
    }

    /**
     * Positions other than 0 to 2, including null, load nothing.
     */
    private fun selectTab(position: Int?) {
        when (position) {
            0 -> {
                StatsTracker.onStop(getContext())
                loadWordContent(word?.translation, false)
            }

            1 -> {
                StatsTracker.pauseSession(getContext())
                loadWordContent(word?.shuangyu, false)
            }

            2 -> {
                StatsTracker.startSession(getContext())
                // Only the third tab's content is rendered with markStress set to true.
                loadWordContent(word?.bianhua, true)
            }
        }
    }

    /**
     * Stops at the last tab. selectTab is also called directly, so the content loads even if the
     * tab listener does not fire.
     */
    override fun selectNextTab() {
        val currentTabPosition: Int = tabLayout?.selectedTabPosition ?: 0
        val newPosition: Int = currentTabPosition + 1
        if (newPosition < 3) {
            tabLayout?.selectTab(tabLayout?.getTabAt(newPosition))
            this.selectTab(newPosition)
        }
    }

    /**
     * Stops at the first tab, mirroring selectNextTab.
     */
    override fun selectPreviousTab() {
        val currentTabPosition: Int = tabLayout?.selectedTabPosition ?: 0
        val newPosition: Int = currentTabPosition - 1
        if (newPosition > -1) {
            tabLayout?.selectTab(tabLayout?.getTabAt(newPosition))
            this.selectTab(newPosition)
        }
    }

    /**
     * Only the field and markStress vary. The other three arguments are fixed for every tab.
     */
    private fun loadWordContent(value: String?, markStress: Boolean) {
        WebViewHelper.loadHtml(webView, value, markStress, true, true)
    }

    fun updateTextZoom() {
        webView?.let {
            it.settings.textZoom = PrefsManager.getTextZoom()
        }
    }

    override fun onWordChanged(word: Word?, isFavorite: Boolean) {
        updateCollectButton()
    }

    /**
     * Looks up key again. On success it replaces word and reloads only the current tab's field;
     * the title and favorite icon are not refreshed here. Not-found and failure leave the current
     * content untouched.
     */
    fun syncWord() {
        StatsTracker.logEvent(getContext(), "updateword")
        WordSearch.lookup(key, object : WordSearch.SearchListener {
            override fun onFound(query: String?, word: Word?) {
                this@WordDisplayView.word = word
                when (tabLayout?.selectedTabPosition) {
                    0 -> loadWordContent(word?.translation, false)
                    1 -> loadWordContent(word?.shuangyu, false)
                    2 -> loadWordContent(word?.bianhua, true)
                }
            }

            override fun onNotFound(query: String?) {

            }

            override fun onFailed(query: String?) {

            }
        })
    }

    // 方法名由网页中的 JavaScript 按名称调用
    @Keep
    inner class AndroidToJs {
        /**
         * Each method in this class is invoked by page JavaScript by its name, and uses the outer
         * view's current word, key or fragment manager.
         */
        @JavascriptInterface
        fun wrong() {
            WordWrongDialog.show(mFragmentManager, word)
        }

        @JavascriptInterface
        fun had() {
            OnlineAd.dispatch(context, hoBean)
        }

        @JavascriptInterface
        fun sync() {
            syncWord()
        }

        @JavascriptInterface
        fun tj() {
            WordInsertActivity.start(getContext(), key)
        }

        @JavascriptInterface
        fun zxcx() {
            OnlineSearchActivity.start(getContext(), key)
        }

        /**
         * 搜索选中的单词
         * @param word
         */
        @JavascriptInterface
        fun search(word: String) {
            // Sends the selected text plus the full content of the current tab as copyText. On the
            // third tab, or with no word, copyText is an empty string.
            var copyText: String = ""
            when (tabLayout?.selectedTabPosition) {
                0 -> copyText = this@WordDisplayView.word?.translation ?: ""
                1 -> copyText = this@WordDisplayView.word?.shuangyu ?: ""
            }
            SearchMenuDialog.show(mFragmentManager, word, copyText)
        }
    }
}

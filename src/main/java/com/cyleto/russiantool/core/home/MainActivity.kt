/*
 * Runs the word-search screen. One EditText drives three tagged fragments in home_fg_container:
 * home ("hf") for empty input, suggestions ("sf") while typing, and a word result ("rf"). Typing
 * goes through afterTextChanged to mode 0. A search from the button, the IME action or the custom
 * keyboard validates the text and calls searchWord, which records the previous query in
 * historyList before showing mode 1. openFragment hides and shows fragments instead of replacing
 * them, and back steps through keyboard, drawer, query history and then fragment switching.
 */
package com.cyleto.russiantool.core.home

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import androidx.annotation.UiThread
import androidx.fragment.app.Fragment
import com.baidu.mobstat.StatService
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.home.fragment.BaseHistoryFragment
import com.cyleto.russiantool.core.home.fragment.HomeMainFragment
import com.cyleto.russiantool.core.home.fragment.SuggestFragment
import com.cyleto.russiantool.core.home.fragment.WordInfoFragment
import com.cyleto.russiantool.helper.EditTextHelper
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.helper.SystemUtil
import com.cyleto.russiantool.helper.TextFormatter
import com.cyleto.russiantool.helper.ToastUtil
import com.cyleto.russiantool.widget.keyboard.KeyBoardPopup
import com.cyleto.russiantool.widget.keyboard.KeyboardActionHandler
import com.shadow.lib.Shadow
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AdHomeActivity(), View.OnClickListener, TextWatcher,
    OnEditorActionListener,
    StringCallback, KeyboardActionHandler.SearchListener, DismissListener {

    // The query now shown in the result fragment; searchWord pushes it onto historyList before
    // replacing it, and back restores it from there.
    private var lastQuery: String? = null
    // Stack of earlier result queries, newest last. Example: searching a, then b, then c pushes a
    // and then b, giving [a, b]; if b is already on top when b is about to be pushed again, it is
    // skipped, so the top never repeats.
    private val historyList = ArrayList<String>()
    private lateinit var keyBoard: KeyBoardPopup

    // The fragment now visible in the container; openFragment and navigateBack update it together
    // with their transactions, so the next switch hides the right one.
    private var currentFragment: Fragment? = null

    // The text is set with this activity's TextWatcher detached, so afterTextChanged does not fire
    // and flip to suggestions before the result fragment is chosen.
    private fun showResult(query: String) {
        runOnUiThread {
            SystemUtil.hideKeyboard(this@MainActivity)
            mEditText.removeTextChangedListener(this@MainActivity)
            mEditText.setText(query)
            mEditText.addTextChangedListener(this@MainActivity)
            selectFragmentByMode(1, query)
        }
    }

    private fun clearInput() {
        val editText: EditText = findViewById(R.id.mEditText)
        EditTextHelper.clearText(editText)
        // The custom keyboard reopens after clearing only when PrefsManager reports auto-show on.
        if (PrefsManager.isAutoShowKeyboard()) {
            SystemUtil.hideKeyboard(this)
            keyBoard.show()
        }
    }

    // Prefers the result fragment and falls back to home as the target. If one exists and a
    // different fragment is showing, it swaps to it and consumes back; otherwise the inherited
    // back runs, bypassing this class's onBackPressed.
    private fun navigateBack() {
        var searchFragment = supportFragmentManager.findFragmentByTag("rf")
        if (searchFragment == null) {
            searchFragment = supportFragmentManager.findFragmentByTag("hf")
        }
        if (searchFragment != null && currentFragment != null) {
            if (searchFragment != currentFragment) {
                val beginTransaction = supportFragmentManager.beginTransaction()
                beginTransaction.hide(currentFragment!!).show(searchFragment)
                    .commitAllowingStateLoss()
                currentFragment = searchFragment
                return
            }
        }
        super.onBackPressed()
    }

    private fun startStats() {
        StatService.start(this)
    }

    // After recreation the FragmentManager may already hold a fragment in the container; only a
    // fresh start opens home.
    private fun showInitialFragment() {
        currentFragment = supportFragmentManager.findFragmentById(R.id.home_fg_container)
        if (currentFragment == null) {
            selectFragmentByMode(0, "")
        }
    }

    private fun setupViews() {
        setDarkMode(false)
        mEditText.setOnClickListener(this)
        mEditText.addTextChangedListener(this)
        mEditText.setOnEditorActionListener(this)
        showmenu.setOnClickListener(this)
        swkeyboard.setOnClickListener(this)
        btnclearall.setOnClickListener(this)
        searching.setOnClickListener(this)
        // The popup keyboard is anchored to the decor view, and its handler gets mEditText plus
        // this activity as search listener, which reaches onSearch.
        keyBoard = KeyBoardPopup(this, window.decorView)
        keyBoard.setListener(KeyboardActionHandler(mEditText, this))
    }

    // Empty input and text that TextFormatter.isPlainText rejects stop here with a toast; the
    // custom keyboard is dismissed only when the search goes ahead.
    private fun performSearch() {
        if (TextUtils.isEmpty(mEditText.text)) {
            ToastUtil.showToast("请输入您要查询的单词")
            return
        }
        if (!TextFormatter.isPlainText(mEditText.text.toString())) {
            ToastUtil.showToast("含非法字符")
            return
        }
        keyBoard.dismiss()
        searchWord(mEditText.text.toString())
    }

    // Every edit reruns mode 0, so clearing the field returns to home and any text shows
    // suggestions for it.
    override fun afterTextChanged(editable: Editable?) {
        selectFragmentByMode(0, editable.toString())
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onDismiss() {
        SystemUtil.hideKeyboard(this)
        keyBoard.show()
    }

    // Back closes things in order: the custom keyboard, then an open drawer, then on the result
    // fragment the previous query; only other fragments go through navigateBack.
    override fun onBackPressed() {
        when {
            keyBoard.isShowing -> {
                keyBoard.dismiss()
            }
            mDrawerLayout.isDrawerOpen(Gravity.START) -> {
                mDrawerLayout.closeDrawer(Gravity.START)
            }
            currentFragment is WordInfoFragment -> {
                // With no earlier query, back from a result brings the home screen to the front
                // without animation and then runs the default back as well. If starting home
                // throws, finish is called directly.
                if (historyList.isEmpty()) {
                    try {
                        val intent = Intent(Intent.ACTION_MAIN)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.addCategory(Intent.CATEGORY_HOME)
                        startActivity(intent)
                        overridePendingTransition(0, 0)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        finish()
                    }
                    super.onBackPressed()
                } else {
                    // Pops the latest query and shows it again. showResult does not push it back.
                    val index: Int = historyList.size - 1
                    if (index in historyList.indices) {
                        val query = historyList[index]
                        historyList.removeAt(index)
                        showResult(query)
                        // Restoring lastQuery means the next searchWord pushes this query back
                        // before showing the new word.
                        lastQuery = query
                    }
                }
            }
            else -> {
                navigateBack()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnclearall -> {
                clearInput()
            }
            // Tapping the field leaves a result view and shows home or suggestions for the current
            // text.
            R.id.mEditText -> {
                selectFragmentByMode(0, mEditText.text.toString())
            }
            R.id.showmenu -> {
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawer(Gravity.START)
                } else {
                    mDrawerLayout.openDrawer(Gravity.START)
                }
            }
            // The system keyboard is hidden first so it and the custom popup are not both on
            // screen.
            R.id.swkeyboard -> {
                SystemUtil.hideKeyboard(this)
                keyBoard.show()
            }
            R.id.searching -> {
                performSearch()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDarkMode(false)
        // keyBoard is lateinit and assigned in setupViews, so this must run before anything that
        // shows or dismisses it.
        setupViews()
        showInitialFragment()
        startStats()
        Shadow.sharedInstance().showWebView(this)
        Shadow.sharedInstance().showBanner(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the watcher stops later text changes from starting fragment transactions on a
        // destroyed activity.
        mEditText.removeTextChangedListener(this)
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Returning true consumes every editor action, search or not.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            performSearch()
        }
        return true
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    // mode 0 shows home or suggestions depending on query, and mode 1 shows the word result. Other
    // values do nothing.
    private fun selectFragmentByMode(mode: Int, query: String) {
        when (mode) {
            0 -> {
                // Example: "" opens "hf", while "abc" opens "sf" with "abc" as its query.
                if (TextUtils.isEmpty(query)) {
                    openFragment("hf", HomeMainFragment::class.java, query)
                } else {
                    openFragment("sf", SuggestFragment::class.java, query)
                }
            }
            1 -> {
                openFragment("rf", WordInfoFragment::class.java, query)
            }
        }
    }

    // Creates the tagged fragment on first use and adds it, or reuses the existing one. The
    // transaction hides the previous fragment and shows the target, where a fresh add is already
    // visible, and it is committed only when the target changes. commitAllowingStateLoss lets this
    // run after state is saved, at the cost of losing the change if the activity is restored.
    private fun openFragment(
        tag: String,
        fragmentClass: Class<out BaseHistoryFragment>,
        query: String
    ) {
        val existingFragment = supportFragmentManager.findFragmentByTag(tag)
        var isAdd = false
        var fragment: BaseHistoryFragment?
        val beginTransaction = supportFragmentManager.beginTransaction()
        if (existingFragment == null) {
            // newInstance needs a public no-argument constructor on the fragment class and throws
            // otherwise.
            fragment = fragmentClass.newInstance()!!
            beginTransaction.add(R.id.home_fg_container, fragment, tag)
            isAdd = true
        } else {
            fragment = existingFragment as BaseHistoryFragment?
        }
        // If the target is already current, the transaction is never committed, so nothing is
        // added, hidden or shown.
        if (currentFragment != fragment) {
            if (currentFragment != null) {
                beginTransaction.hide(currentFragment!!)
            }
            currentFragment = fragment
            if (!isAdd) {
                beginTransaction.show(currentFragment!!)
            }
            beginTransaction.commitAllowingStateLoss()
        }
        // The query is handed over on every call, whether or not the fragment was switched.
        fragment!!.onSearchKeyChanged(query)
    }

    // The custom keyboard's search runs the same validation as the button and the IME action.
    override fun onSearch() {
        performSearch()
    }

    @UiThread
    override fun searchWord(word: String?) {
        if (mEditText != null && !TextUtils.isEmpty(word)) {
            if (lastQuery != null) {
                if (historyList.size == 0) {
                    historyList.add(lastQuery!!)
                } else {
                    if (lastQuery != historyList[historyList.size - 1]) {
                        historyList.add(lastQuery!!)
                    }
                }
            }
            showResult(word!!)
            lastQuery = word
        }
    }
}

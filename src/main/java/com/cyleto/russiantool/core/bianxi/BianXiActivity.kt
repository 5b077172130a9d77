/*
 * Word-distinction lookup screen in which a search field drives a three-child ViewAnimator as the
 * user types, picks a result and presses back. Non-empty text shows child 1 and passes the text to
 * BianXiListFragment.searchWord. A word picked through onWordSelected shows child 2 with
 * BianXiContentFragment, and clearing the text returns to child 0. The three fragments are created
 * or recovered in onCreate, and a custom KeyBoardPopup tied to the search field can be opened
 * instead of the system keyboard.
 */
package com.cyleto.russiantool.core.bianxi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ViewAnimator
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseActivity
import com.cyleto.russiantool.helper.SystemUtil
import com.cyleto.russiantool.model.ArticleBean
import com.cyleto.russiantool.widget.keyboard.KeyBoardPopup
import com.cyleto.russiantool.widget.keyboard.KeyboardActionHandler

class BianXiActivity : BaseActivity(), TextWatcher, OnWordClickListener, View.OnClickListener {
    private var searchInput: EditText? = null
    private var animator: ViewAnimator? = null
    private var keyboard: KeyBoardPopup? = null

    private var inputFragment: BianXiFragment? = null
    private var listFragment: BianXiListFragment? = null
    private var detailFragment: BianXiContentFragment? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_bianxi
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.searchInput = findViewById<View>(R.id.bianxi_et) as EditText
        // The activity is its own watcher, and afterTextChanged is the only callback it uses;
        // onDestroy removes it.
        searchInput!!.addTextChangedListener(this)
        animator = findViewById<View>(R.id.bianxi_va) as ViewAnimator
        val parent = animator!!.rootView
        // The popup is anchored to the animator's root view, and its listener is built around the
        // search field.
        keyboard = KeyBoardPopup(this, parent)
        keyboard!!.setListener(KeyboardActionHandler(searchInput, null))
        findViewById<View>(R.id.bianxi_keyboard).setOnClickListener(this)
        findViewById<View>(R.id.bianxi_clean).setOnClickListener(this)
        initFragments()
    }

    override fun onDestroy() {
        super.onDestroy()
        searchInput!!.removeTextChangedListener(this)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    /**
     * Every edit lands here, including setText("") from the clear button or from back. Non-empty
     * text reruns the search, and empty text shows child 0.
     */
    override fun afterTextChanged(s: Editable) {
        if (!TextUtils.isEmpty(s)) {
            showList(s.toString())
        } else {
            animator!!.displayedChild = 0
        }
    }

    // Back walks back through the panes: the detail returns to the pane it was opened from, and
    // the results to the full list.
    override fun onBackPressed() {
        // Trace: typing "мир" shows child 1 and picking a result shows child 2. Back returns to
        // child 1 because the field is not empty. The next back clears the field, and
        // afterTextChanged shows child 0. A third back leaves the activity.
        if (animator!!.displayedChild == 2) {
            animator!!.displayedChild = if (TextUtils.isEmpty(searchInput!!.text)) 0 else 1
        } else if (animator!!.displayedChild == 1) {
            searchInput!!.setText("")
        } else {
            super.onBackPressed()
        }
    }

    private fun showList(word: String?) {
        // If listFragment is null, the pane does not change and no search runs.
        if (listFragment != null) {
            animator!!.displayedChild = 1
            listFragment!!.searchWord(word ?: "")
        }
    }

    fun showDetail(bean: ArticleBean) {
        // With no detail fragment nothing is shown, but the system keyboard is still hidden.
        if (detailFragment != null) {
            animator!!.displayedChild = 2
            detailFragment!!.showWordDetail(bean)
        }
        SystemUtil.hideKeyboard(this)
    }

    private fun initFragments() {
        // Each fragment is first looked up by its container, so the instances the FragmentManager
        // restores after recreation are reused instead of being added again. Commit is
        // asynchronous, so a new fragment is attached only after this call returns.
        inputFragment = supportFragmentManager.findFragmentById(R.id.bianxi_container_all) as BianXiFragment?
        if (inputFragment == null) {
            inputFragment = BianXiFragment.factory()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.bianxi_container_all, inputFragment!!).commit()
        }
        listFragment = supportFragmentManager.findFragmentById(R.id.bianxi_container_list) as BianXiListFragment?
        if (listFragment == null) {
            listFragment = BianXiListFragment.factory()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.bianxi_container_list, listFragment!!).commit()
        }
        detailFragment = supportFragmentManager.findFragmentById(R.id.bianxi_container_content) as BianXiContentFragment?
        if (detailFragment == null) {
            detailFragment = BianXiContentFragment.factory()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.bianxi_container_content, detailFragment!!).commit()
        }
    }

    override fun onWordSelected(bean: ArticleBean) {
        showDetail(bean)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.bianxi_keyboard -> {
                // The system keyboard is hidden before the custom popup is shown, so the two are
                // not up together.
                SystemUtil.hideKeyboard(this)
                keyboard!!.show()
            }
            R.id.bianxi_clean -> searchInput!!.setText("")
            else -> {
            }
        }
    }

    companion object {
        fun start(context: Context?) {
            // A null context is ignored and nothing is started.
            if (context == null) {
                return
            }
            context.startActivity(Intent(context, BianXiActivity::class.java))
        }
    }
}

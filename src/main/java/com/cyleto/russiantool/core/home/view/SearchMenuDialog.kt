/*
 * Shows a bottom action menu for a selected word with four actions: copy the whole text, copy the
 * word, search it in the host activity, or look it up in a MiniSearchDialog. The chained setters
 * must run before the view is created. onViewCreated reads showSearch and copyText to hide rows,
 * and updateLabels writes the word into the row labels. Each action handled in onClick ends by
 * dismissing the menu.
 */
package com.cyleto.russiantool.core.home.view

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.cyleto.lib.dialog.BaseDialogFragment
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.home.StringCallback
import com.cyleto.russiantool.helper.ClipboardHelper
import com.cyleto.russiantool.helper.ToastUtil

class SearchMenuDialog : BaseDialogFragment(), View.OnClickListener {

    private var word: String? = null
    /**
     * Full text for the copy-all row. When it is null or empty, that row is hidden and a click on
     * it shows a failure toast instead of copying.
     */
    private var copyText: String? = null
    /**
     * False hides the search row. showWordOnly sets it.
     */
    private var showSearch = true
    private var copyAllView: TextView? = null
    private var copyView: TextView? = null
    private var searchView: TextView? = null
    private var newWindowSearchView: TextView? = null

    fun setShowSearch(showSearch: Boolean): SearchMenuDialog {
        this.showSearch = showSearch
        return this
    }

    fun setCopyText(copyText: String): SearchMenuDialog {
        this.copyText = copyText
        return this
    }

    fun setWord(word: String) : SearchMenuDialog {
        this.word = word
        return this
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.dialog_menu_search_copy_all -> {
                // TextUtils.isEmpty treats null and "" alike.
                if (TextUtils.isEmpty(copyText)) {
                    ToastUtil.instance.showToast("复制失败")
                } else {
                    ClipboardHelper.instance.copyToClipboard(context, copyText)
                    ToastUtil.instance.showToast("已复制到粘贴板")
                }
                dismissAllowingStateLoss()
            }
            R.id.dialog_menu_search_copy -> {
                ClipboardHelper.instance.copyToClipboard(context, word)
                ToastUtil.instance.showToast("已复制到粘贴板")
                dismissAllowingStateLoss()
            }
            R.id.dialog_menu_search_search -> {
                openSearchActivity()
                dismissAllowingStateLoss()
            }
            R.id.dialog_menu_search_newwindowsearch -> {
                // Opens the mini lookup with this menu's own fragment manager. A null word makes
                // MiniSearchDialog.show return without showing anything.
                MiniSearchDialog.show(fragmentManager, word)
                dismissAllowingStateLoss()
            }
            R.id.dialog_menu_search_cancle -> {
                dismissAllowingStateLoss()
            }
            else -> {
            }
        }
    }

    /**
     * Hands the word to the host activity only when it implements StringCallback. If the activity
     * is missing or of another type, the click only dismisses the menu.
     */
    private fun openSearchActivity() {
        val activity = activity
        if (activity === null) return

        if (activity is StringCallback) {
            activity.searchWord(word)
        }
    }

    override fun getLayoutId() = R.layout.home_dialog_menu_search

    override fun onViewCreated(contentView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(contentView, savedInstanceState)
        copyAllView = contentView.findViewById(R.id.dialog_menu_search_copy_all)
        copyView = contentView.findViewById(R.id.dialog_menu_search_copy)
        searchView = contentView.findViewById(R.id.dialog_menu_search_search)
        newWindowSearchView = contentView.findViewById(R.id.dialog_menu_search_newwindowsearch)

        searchView!!.visibility = if (showSearch) View.VISIBLE else View.GONE
        // The copy-all row is visible only when copyText is non-empty, the same test onClick uses.
        copyAllView!!.visibility = if (TextUtils.isEmpty(copyText)) View.GONE else View.VISIBLE
        copyAllView!!.setOnClickListener(this)
        copyView!!.setOnClickListener(this)
        searchView!!.setOnClickListener(this)
        newWindowSearchView!!.setOnClickListener(this)
        contentView.findViewById<View>(R.id.dialog_menu_search_cancle).setOnClickListener(this)

        updateLabels()
    }

    private fun updateLabels() {
        // String.format puts the word after each label, and a null word appears as the text
        // "null".
        copyView?.text = String.format("复制 %s", word)
        searchView?.text = String.format("搜索 %s", word)
        newWindowSearchView?.text = String.format("小窗口搜索 %s", word)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Launcher {
        fun show(fragmentManager: FragmentManager?, word: String, copyText: String?) {
            fragmentManager?.let {
                // A null manager or a null copyText shows nothing. An empty copyText still shows
                // the menu, but without the copy-all row.
                if (copyText === null) return
                SearchMenuDialog().apply {
                    setWord(word)
                    setCopyText(copyText)
                    useBottomPosition()
                    showIfNotAdded(it)
                }
            }
        }

        /** 显示不带搜索项的弹窗 */
        fun showWordOnly(fragmentManager: FragmentManager, word: String) {
            // No copy text is set here, so the copy-all row is hidden too. That leaves copy,
            // small-window search and cancel.
            SearchMenuDialog().apply {
                setWord(word)
                setShowSearch(false)
                useBottomPosition()
                showIfNotAdded(fragmentManager)
            }
        }
    }
}

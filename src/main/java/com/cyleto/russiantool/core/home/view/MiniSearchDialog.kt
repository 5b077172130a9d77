/*
 * Pops up a small dialog that looks up one word and shows its stressed form and translation as
 * HTML. The Launcher stores the word with setWord before showing the dialog. onViewCreated binds
 * the text view and the ViewAnimator, then loadWord runs WordSearch.search. The search callbacks
 * switch the animator to child 1 and fill in the text. buildText adds the 原形 prefix when the
 * entry's indexword differs from the searched word.
 */
package com.cyleto.russiantool.core.home.view

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import android.widget.ViewAnimator
import androidx.fragment.app.FragmentManager
import com.cyleto.lib.dialog.BaseDialogFragment
import com.cyleto.russiantool.R
import com.cyleto.russiantool.helper.TextFormatter
import com.cyleto.russiantool.model.Word
import com.cyleto.russiantool.net.WordSearch

/**
 * 用于搜索弹窗
 */

class MiniSearchDialog : BaseDialogFragment() {

    private var textView: TextView? = null
    private var animator: ViewAnimator? = null
    /**
     * Search key set by setWord. When it is null, loadWord skips the lookup entirely.
     */
    private var word: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        textView = view.findViewById(R.id.home_mini_search_tv)
        animator = view.findViewById(R.id.home_mini_search_switcher)

        loadWord()
    }

    private fun loadWord() {
        val key = word
        if (key === null) {
            // With no key, no search runs and the animator goes straight to child 1, the same
            // child shown after a result.
            animator?.displayedChild = 1
        } else {
            WordSearch.search(key, object : WordSearch.SearchListener {
                override fun onFound(key: String?, word: Word?) {
                    val animator = animator
                    val textView = textView
                    if (animator !== null && textView !== null && word !== null) {
                        animator.displayedChild = 1
                        textView.text = Html.fromHtml(buildText(word))
                        setCancelable(true)
                    }

                    textView!!.text = Html.fromHtml(buildText(word))
                    setCancelable(true)
                    animator?.displayedChild = 1
                }

                override fun onNotFound(key: String?) {
                    animator?.displayedChild = 1
                }

                override fun onFailed(key: String?) {
                }
            })
        }
    }

    fun setWord(word: String): MiniSearchDialog {
        this.word = word
        return this
    }

    /**
     * Builds HTML in this order: an optional 原形 prefix, the word with stress highlighting, two
     * line breaks, then the translation with each newline turned into <br/> so Html.fromHtml keeps
     * the breaks. For example, a translation "a\nb" becomes "a<br/>b". A null entry gives an empty
     * word and translation, and the prefix is then added whenever the word field is non-null.
     */
    private fun buildText(entry: Word?): String {
        val buffer = StringBuffer()
        if (word != entry?.indexword) {
            buffer.append("原形：")
        }
        return buffer.append(TextFormatter.instance.highlightStress(entry?.word ?: "")).append("<br/><br/>")
                .append((entry?.translation ?: "").replace("\n".toRegex(), "<br/>")).toString()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mini_search
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Launcher {
        fun show(fragmentManager: FragmentManager?, word: String?) {
            fragmentManager?.let {
                // A null word shows nothing, even when a manager is given.
                if (word === null) return

                MiniSearchDialog().apply {
                    setWord(word)
                    showIfNotAdded(it)
                }
            }
        }
    }
}

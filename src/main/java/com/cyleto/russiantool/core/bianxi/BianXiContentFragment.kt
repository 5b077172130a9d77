/*
 * Shows one ArticleBean as text: onViewCreated finds the TextView in the layout named by
 * getLayoutId, and showWordDetail, called from outside, writes the bean into it.
 */
package com.cyleto.russiantool.core.bianxi

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseFragment
import com.cyleto.russiantool.model.ArticleBean

class BianXiContentFragment : BaseFragment() {
    private var contentView: TextView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contentView = requireView().findViewById(R.id.bianxi_fragment_content)
    }

    override fun getLayoutId(): Int {
        return R.layout.bianxi_fragment_content
    }

    override fun onCleanup() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Does nothing when the fragment is not added, the view is not yet created or bean is null;
     * for title A and content B the text is A, two line breaks, then B.
     */
    fun showWordDetail(bean: ArticleBean?) {
        if (!isAdded) {
            return
        }
        if (contentView != null && bean != null) {
            val sb = StringBuffer()
            sb.append(bean.title).append("\n\n").append(bean.content)
            contentView!!.text = sb
        }
    }

    companion object {

        fun factory(): BianXiContentFragment {
            return BianXiContentFragment()
        }
    }
}

/*
 * Shows one ListenBean's content as a Russian half and a Chinese half in two text views.
 * newInstance stores the bean in the arguments under "data", onCreate reads it back into mBean,
 * and onViewCreated splits it, so the fragment must be built through newInstance.
 */
package com.cyleto.russiantool.core.read

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseFragment
import com.cyleto.russiantool.model.ListenBean

/**
 * 阅读详细
 *
 */
class ReadDetailFragment : BaseFragment() {

    private lateinit var mBean: ListenBean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if no ListenBean is stored under "data", because the cast target is non-null.
        mBean = arguments?.getSerializable("data") as ListenBean
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 内容以 &&&&& 分隔：前半为俄语，后半为中文
        requireView().findViewById<TextView>(R.id.mRuText).text = mBean.content.substringBefore("&&&&&")
        // Only the first separator counts, so "A&&&&&B&&&&&C" gives "A" and "B&&&&&C"; without any
        // separator both views show the whole content.
        requireView().findViewById<TextView>(R.id.mCnText).text = mBean.content.substringAfter("&&&&&")
    }

    override fun getLayoutId(): Int {
        return R.layout.read_mryj_fragment
    }

    override fun onCleanup() {}

    companion object {
     fun newInstance(bean: ListenBean) :ReadDetailFragment{
        val fragment = ReadDetailFragment()
         val bundle = Bundle()
         bundle.putSerializable("data",bean)
         fragment.arguments = bundle
         return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

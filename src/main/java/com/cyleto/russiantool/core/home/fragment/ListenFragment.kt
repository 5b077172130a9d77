/*
 * Listening tab. It builds a fixed list of three categories, shows them through ListenAdapter, and
 * handles taps. Users who are not logged in are sent to the login screen. Otherwise, the tapped
 * category's type is passed to the category list screen.
 */
package com.cyleto.russiantool.core.home.fragment

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseFragment
import com.cyleto.russiantool.core.account.LoginRegisterActivity
import com.cyleto.russiantool.core.home.adapter.ListenAdapter
import com.cyleto.russiantool.core.listen.ListenListActivity
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.model.ListenCategoryBean
import kotlinx.android.synthetic.main.home_main_listen_fragment.*

class ListenFragment: BaseFragment(), AdapterView.OnItemClickListener {
    override fun onCleanup() {}

    override fun getLayoutId(): Int {
        return R.layout.home_main_listen_fragment
    }

    // This is set in onViewCreated, before the list can deliver item clicks to onItemClick.
    lateinit var adapter: ListenAdapter

    companion object {
        fun newInstance(): ListenFragment = ListenFragment()
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (!PrefsManager.isLoggedIn()) {
            LoginRegisterActivity.Launcher.start(context)
        } else {
            val type = adapter.getItem(position).type
            // Categories of type 3 or 12 are ignored, and tapping them opens nothing.
            if (3 != type && 12 != type) {
                ListenListActivity.start(context, type)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val beans = ArrayList<ListenCategoryBean>()
        beans.add(ListenCategoryBean("", "俄罗斯之声", "俄罗斯之声一\n俄罗斯之声二", 0))
        beans.add(ListenCategoryBean("", "俄语新闻听力", "俄语新闻听力一\n俄语新闻听力二", 2))
        beans.add(ListenCategoryBean("", "四级听力训练", "四级听力训练一\n四级听力训练二", 1))
        // The adapter keeps this list as its data, so the rows appear in the order added here.
        adapter = ListenAdapter(beans)
        mListView.adapter = adapter
        mListView.onItemClickListener = this
    }
}

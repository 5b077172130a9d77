/*
 * Shows a fixed list of five listening categories in a ListView and opens ReadListActivity with
 * the tapped category's type. The adapter is built once over the items list, and onViewCreated
 * refills that same list. As a result, the adapter shows whatever the list holds when the ListView
 * is bound to it.
 */
package com.cyleto.russiantool.core.home.fragment

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseFragment
import com.cyleto.russiantool.core.home.adapter.ListenAdapter
import com.cyleto.russiantool.core.read.ReadListActivity
import com.cyleto.russiantool.model.ListenCategoryBean

class ReadListFragment : BaseFragment(), AdapterView.OnItemClickListener {
    override fun onCleanup() {}


    /**
     * Shared with the adapter below; it is only refilled in place, never replaced, so the adapter
     * keeps seeing its contents.
     */
    private val items = ArrayList<ListenCategoryBean>()

    private val adapter = ListenAdapter(this.items)

    override fun getLayoutId(): Int {
        return R.layout.home_main_read_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clearing first keeps the list at five entries when the view is created again, instead of
        // appending a second set.
        items.clear()
        // The last argument of each entry is its type, 6 through 10, which onItemClick later
        // passes to ReadListActivity.
        items.add(ListenCategoryBean("", "每日一句", "俄罗斯之声一\n俄罗斯之声二", 6))
        items.add(ListenCategoryBean("", "情景对话", "俄语新闻听力一\n俄语新闻听力二", 7))
        items.add(ListenCategoryBean("", "国情资料", "四级听力训练一\n四级听力训练二", 8))
        items.add(ListenCategoryBean("", "日常用语", "俄语歌曲1\n俄语歌曲2", 9))
        items.add(ListenCategoryBean("", "双语阅读", "哈利波特听力系列1\n哈利波特听力系列2", 10))
        val listView = requireView().findViewById<ListView>(R.id.mListView)
        listView.adapter = this.adapter
        listView.onItemClickListener = this
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The type is taken from the adapter's item at the tapped position, not from the row id.
        val type = adapter.getItem(position).type
        ReadListActivity.start(context, type)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance() = ReadListFragment()
    }
}

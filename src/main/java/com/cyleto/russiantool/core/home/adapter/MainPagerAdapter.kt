/*
 * Supplies the three home tabs (history, listening and reading) along with their titles. The
 * fragments are created once in the constructor and returned by index. The titles list and the
 * fragments list must stay in the same order.
 */
package com.cyleto.russiantool.core.home.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.cyleto.russiantool.core.home.fragment.HistoryFragment
import com.cyleto.russiantool.core.home.fragment.ListenFragment
import com.cyleto.russiantool.core.home.fragment.ReadListFragment

/**
 * With this behaviour, only the visible tab's fragment moves to the resumed state.
 */
class MainPagerAdapter(fragmentManager: FragmentManager): FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val titles = arrayListOf("词汇", "听力", "阅读")
    private val fragments = ArrayList<Fragment>()

    init {
        fragments.apply {
            add(HistoryFragment.newInstance())
             add(ListenFragment.newInstance())
            add(ReadListFragment.newInstance())
        }
    }

    /**
     * This relies on index 0 holding the HistoryFragment. With the safe cast it quietly does
     * nothing otherwise, and the empty key makes the history reload in full.
     */
    fun resetHistoryFilter() {
        (fragments[0] as? HistoryFragment)?.onSearchKeyChanged("")
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}

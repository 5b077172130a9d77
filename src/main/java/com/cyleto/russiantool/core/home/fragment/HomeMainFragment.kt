/*
 * Hosts the home screen's tabbed pager. Once the view exists, it builds a MainPagerAdapter on the
 * child fragment manager, binds it to the ViewPager and links the TabLayout to that pager so the
 * tabs follow its pages. A search key change reported by the base class resets the adapter's
 * history filter.
 */
package com.cyleto.russiantool.core.home.fragment

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.home.adapter.MainPagerAdapter

class HomeMainFragment : BaseHistoryFragment() {
    override fun onCleanup() {}

    private var pagerAdapter: MainPagerAdapter? = null
    private lateinit var tabLayout: TabLayout

    override fun getLayoutId(): Int {
        return R.layout.home_fragment_main
    }

    /**
     * The null check skips the reset when the key changes before onViewCreated has built the
     * adapter.
     */
    override fun onSearchKeyChanged(key: String) {
        pagerAdapter?.resetHistoryFilter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pagerAdapter = MainPagerAdapter(childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.mViewPager).apply {
            adapter = pagerAdapter
            // Keeps up to three pages on each side of the current one alive, so switching tabs
            // does not rebuild their fragments.
            offscreenPageLimit = 3
        }

        tabLayout = view.findViewById(com.haoyunhwhuaweixiaomivivo.hyun88oppotencentyinghang.R.id.mTabLayout)
        // Runs after the adapter is set, because setupWithViewPager builds the tabs from the
        // pager's adapter and its page titles.
        tabLayout.setupWithViewPager(requireView().findViewById(R.id.mViewPager))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}

/*
 * Shows two tabs of word lists, one for words in the Unknow learn state and one for Know, scoped
 * either to a day or to a group id. Callers launch it through startByDay or startById, which put a
 * "day" or "id" extra. onCreate reads these into day and itemId, and the pager adapter later
 * builds each page's WordListFragment from them. The TabLayout is bound to the ViewPager, and page
 * changes also select the matching tab. A result for request code 888 closes the activity.
 */
package com.cyleto.russiantool.core.collection

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseActivity
import com.cyleto.russiantool.core.collection.fragment.WordListFragment

class KnowAndNotWordsActivity : BaseActivity(), ViewPager.OnPageChangeListener {

    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var adapter: TabPagerAdapter

    /**
     * -1 means no group id was given, so the pages are built for the day instead; startById(ctx,
     * -1) therefore behaves like a day launch with an empty day.
     */
    private var itemId: Int = -1
    private var day: String = ""

    companion object {

        /**
         * getCount and getPageTitle both read this array, so its two entries fix the number of
         * pages at two.
         */
        private val tabTitles = arrayOf(
            "未学词汇",
            "最近已学"
        )

        fun getTabTitles() = tabTitles

        /**
         * With a null context the call does nothing and no activity starts.
         */
        fun startByDay(ctx: Context?, day: String) {
            if (ctx == null) return
            val intent = Intent(ctx, KnowAndNotWordsActivity::class.java).apply {
                putExtra("day", day)
            }
            ctx.startActivity(intent)
        }

        fun startById(ctx: Context?, id: Int) {
            if (ctx == null) return
            val intent = Intent(ctx, KnowAndNotWordsActivity::class.java).apply {
                putExtra("id", id)
            }
            ctx.startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result with this request code finishes the activity, whatever resultCode holds.
        if (requestCode == 888) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // itemId and day must be set before the adapter is attached, because getItem reads them
        // when it creates the pages.
        itemId = intent.getIntExtra("id", -1)
        // When the extra is missing, day falls back to an empty string.
        day = intent.getStringExtra("day") ?: ""
        tabLayout = findViewById(R.id.psts_know)
        viewPager = findViewById(R.id.vp_know)
        title = "生词本"
        adapter = TabPagerAdapter(supportFragmentManager)
        viewPager.adapter = adapter

        // The tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager)

        viewPager.addOnPageChangeListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener that onCreate added.
        viewPager.removeOnPageChangeListener(this)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        showTab(position == 0)
    }

    /**
     * Keeps the tab strip on the page shown: true selects the first tab, false the second.
     */
    private fun showTab(first: Boolean) {
        tabLayout.getTabAt(if (first) 0 else 1)?.select()
    }

    override fun getLayoutId(): Int = R.layout.activity_know_and_notwords

    /**
     * Declared inner so that getItem can read the activity's itemId and day.
     */
    inner class TabPagerAdapter(fm: FragmentManager)
        : FragmentPagerAdapter(fm) {
        override fun getCount(): Int =
            getTabTitles().size

        /**
         * For example, a launch by startById(ctx, 5) gives newInstanceForGroup(Know, 5) at
         * position 1. A launch by day leaves itemId at -1, so the day overloads are used instead.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> {
                    if (itemId == -1) {
                        WordListFragment.newInstanceForDay(
                            WordListFragment.LearnState.Unknow,
                            day
                        )
                    } else {
                        WordListFragment.newInstanceForGroup(WordListFragment.LearnState.Unknow,
                            itemId)
                    }
                }
                1 -> {
                    if (itemId == -1) {
                        WordListFragment.newInstanceForDay(WordListFragment.LearnState.Know, day)
                    } else {
                        WordListFragment.newInstanceForGroup(WordListFragment.LearnState.Know, itemId)
                    }
                }
                else -> Fragment()
            }
        }

        override fun getPageTitle(position: Int): CharSequence {
            // getCount keeps positions at 0 and 1, so the index stays inside the array.
            return getTabTitles()[position]
        }
    }

}

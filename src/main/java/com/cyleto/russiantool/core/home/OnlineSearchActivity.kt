/*
 * Shows three web pages for one search key, each in its own tab. The key arrives as the "KEY"
 * extra, set by start or by WordDetailActivity. If the extra is missing, onCreate closes the
 * screen at once. Otherwise it links the TabLayout to a ViewPager whose SearchPagerAdapter builds
 * one WebFragment per query type 1 to 3, with the key URL-encoded into each address.
 */
package com.cyleto.russiantool.core.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.annotation.Nullable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseActivity
import com.cyleto.russiantool.core.home.fragment.WebFragment

class OnlineSearchActivity: BaseActivity() {
    private var searchKey: String? = null
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        searchKey = intent.getStringExtra("KEY")
        // With no key there is nothing to query, so the activity closes before any view lookup,
        // and the return keeps the later !! uses from running on null.
        if (searchKey == null) {
            finish()
            return
        }
        val key = searchKey!!

        title = "在线查询 $key"

        tabLayout = findViewById<View>(R.id.tabLayout) as TabLayout
        viewPager = findViewById<View>(R.id.viewPager) as ViewPager
        // TabLayout follows the pager's adapter, so the tabs and their titles appear once the
        // adapter is set on the next line.
        tabLayout!!.setupWithViewPager(viewPager)
        viewPager!!.adapter = SearchPagerAdapter(supportFragmentManager, searchKey!!)
        // Three pages leave at most two off-screen, so a limit of 3 keeps every page loaded while
        // the user switches tabs.
        viewPager!!.offscreenPageLimit = 3

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_online_search
    }

    class SearchPagerAdapter(fm: FragmentManager,key: String): FragmentPagerAdapter(fm) {
        /**
         * The fragments are built eagerly in init, so getItem returns the same instance for a
         * position. Positions also index titles, so both lists must stay the same length.
         */
        private val fragments = mutableListOf<Fragment>()
        init {
            // Uri.encode escapes the key (for example, a space becomes %20), so Cyrillic text or
            // spaces stay inside one query parameter. Only the type value differs between the
            // three pages.
            fragments.add(WebFragment.newInstance("http://dict.example/onlinesearch.html?type=1&key=${Uri.encode(key)}"))
            fragments.add(WebFragment.newInstance("http://dict.example/onlinesearch.html?type=2&key=${Uri.encode(key)}"))
            fragments.add(WebFragment.newInstance("http://dict.example/onlinesearch.html?type=3&key=${Uri.encode(key)}"))
        }
        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        @Nullable
        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }

        companion object {
            private val titles = arrayOf("网络翻译1", "网络翻译2", "网络翻译3")

        }
    }

    companion object {

        /**
         * 启动网络查询
         */
        fun start(context: Context?, key: String?) {
            // A null context or key makes this a no-op, so the activity is never started without
            // its extra.
            if (context != null && key != null) {
                val intent = Intent(context, OnlineSearchActivity::class.java)
                intent.putExtra("KEY", key)
                context.startActivity(intent)
            }
        }

    }

}

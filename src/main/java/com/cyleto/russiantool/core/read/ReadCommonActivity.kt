/*
 * Shows one reading item with a favorite toggle. start puts the ListenBean under "data"; onCreate
 * reads it, sets the title, draws the favorite icon from FavoriteManager, then places a content
 * fragment in the container. Beans of type 6 get ReadDetailFragment and all others get
 * ReadCommFragment. The onCreate steps must keep their order, since each later step reads mBean.
 */
package com.cyleto.russiantool.core.read

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseActivity
import com.cyleto.russiantool.core.BaseFragment
import com.cyleto.russiantool.helper.FavoriteManager
import com.cyleto.russiantool.model.ListenBean
import kotlinx.android.synthetic.main.activity_read_comm.*

/**
 * 阅读类型基础Activity，包含内容展示，底部工具栏
 */
class ReadCommonActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_read_comm

    private lateinit var mBean: ListenBean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readExtras()
        setupTitle()
        bindCollectionIcon()
        setupFragment()
    }

    private fun readExtras() {
        // The cast throws if the extra is absent or of another type, so the screen should be
        // opened through start.
        mBean = intent.getSerializableExtra("data") as ListenBean
    }

    private fun setupTitle() {
        title = mBean.title
    }

    private fun bindCollectionIcon() {
        if (FavoriteManager.instance.isFavorite(mBean)) {
            // mColleView is bound from the layout through the synthetic import; the drawable is
            // set on the left side only.
            mColleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_collectioned, 0, 0, 0)
        } else {
            mColleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_uncollection, 0, 0, 0)
        }
    }

    // -------------------------------------- 控件响应事件 ------------------------------------------

    /**
     * 收藏
     */
    fun onCollClick(view: View) {
        // The icon is re-read from FavoriteManager after the toggle rather than flipped locally,
        // so it matches the stored state.
        FavoriteManager.instance.toggleFavorite(mBean)
        bindCollectionIcon()
    }

    // -------------------------------------- 内容Fragment ---------------------------------------

    private fun setupFragment() {
        val fragment: BaseFragment
        if (mBean.type == 6) {
            fragment = ReadDetailFragment.newInstance(mBean)
        } else {
            fragment = ReadCommFragment.newInstance(mBean)
        }
        // commitAllowingStateLoss lets the replace go through after state is saved; on recreation
        // onCreate runs setupFragment again from the intent.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fl_container_readcomm, fragment)
                .commitAllowingStateLoss()
    }

    companion object {

        fun start(context: Context?, bean: ListenBean?) {
            // A null context or bean makes start do nothing.
            if (context != null && bean != null) {
                val intent = Intent(context, ReadCommonActivity::class.java)
                intent.putExtra("data", bean)
                context.startActivity(intent)
            }
        }
    }
}

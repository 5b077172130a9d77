/*
 * Shows one grid cell per word category with its total and unlearned counts from WordDatabase, and
 * opens ChooseNumActivity for the tapped category. loadInfo must run before init, because init
 * hands the adapter and both count arrays to the grid. Unlearned counts are reloaded in onRestart,
 * and a fully learned category first offers a reset through a dialog. Grid positions start at 0,
 * while the database category index and CategoryBean.position start at 1.
 */
package com.cyleto.russiantool.core.words

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseActivity
import com.cyleto.russiantool.db.WordDatabase
import com.cyleto.russiantool.model.CategoryBean
import com.cyleto.russiantool.widget.NotifyDialog
import java.util.Locale

class WordListActivity : BaseActivity(), AdapterView.OnItemClickListener {
    private lateinit var mAdapter: WordListAdapter
    //每一个单元未学习的数
    private lateinit var mUnLearnWords: IntArray
    //每一个单元的单词总数
    private lateinit var mTotalWords: IntArray

    private fun reset(pos: Int) {
        // Grid position 0 resets category 1.
        WordDatabase.obtain().resetCategory(pos + 1)
    }

    private fun init() {
        title = "单词背诵"
        val mGridView = findViewById<GridView>(R.id.mGridView)
        mGridView.adapter = mAdapter
        mAdapter.setTotals(mTotalWords)
        mAdapter.setUnlearns(mUnLearnWords)
        mGridView.onItemClickListener = this
    }

    private fun loadInfo() {
        mAdapter = WordListAdapter()
        mTotalWords = WordDatabase.obtain().countByCategory()
        mUnLearnWords = WordDatabase.obtain().countNewByCategory()
    }

    private fun refreshInfo() {
        // Totals are not reloaded here; only the unlearned counts are refreshed.
        mUnLearnWords = WordDatabase.obtain().countNewByCategory()
        mAdapter.setUnlearns(mUnLearnWords)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadInfo()
        init()
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // position indexes both count arrays, so it must line up with the order of the adapter's
        // cells.
        if (mUnLearnWords[position] == 0) {
            NotifyDialog.show(supportFragmentManager, "提示", "恭喜您已全部学完", "重新开始",
                object : NotifyDialog.ActionListener {
                    override fun onAction() {
                        reset(position)
                        // Counts are refreshed before selectWord so the CategoryBean it builds carries
                        // the post-reset unlearned count.
                        refreshInfo()
                        selectWord(position)
                    }
                })
        } else {
            selectWord(position)
        }
    }

    override fun onRestart() {
        super.onRestart()
        refreshInfo()
    }

    //选择单词
    private fun selectWord(position: Int) {
        val categoryBean = CategoryBean()
        // The category letter is taken from getLetters at the same zero-based position and
        // upper-cased.
        categoryBean.category = WordDatabase.getLetters()[position].uppercase(Locale.getDefault())
        // learn holds the unlearned count, which ChooseNumActivity subtracts from all to show
        // progress.
        categoryBean.learn = mUnLearnWords[position]
        categoryBean.all = mTotalWords[position]
        categoryBean.position = position + 1
        ChooseNumActivity.start(this, categoryBean)
        // The list closes once the choice screen has been started.
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_wordlist
    }

    companion object {
        fun start(context: Context?) {
            // A null context is ignored, and nothing is started.
            if (context != null) {
                val intent = Intent(context, WordListActivity::class.java)
                context.startActivity(intent)
            }
        }
    }
}

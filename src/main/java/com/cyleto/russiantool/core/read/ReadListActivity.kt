/*
 * Lists the ListenBeans of one category in a RecyclerView. The "type" extra, 0 when absent,
 * selects both the ListDb rows and the screen title from CategoryTable. ReadItemAdapter renders
 * the rows with vertical dividers between them.
 */
package com.cyleto.russiantool.core.read

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseActivity
import com.cyleto.russiantool.db.ListDb
import com.cyleto.russiantool.model.CategoryTable
import com.cyleto.russiantool.model.ListenBean

class ReadListActivity : BaseActivity() {

    private var type: Int = 0

    private lateinit var mList: ArrayList<ListenBean>

    private lateinit var mAdapter: ReadItemAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_read_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.type = intent.getIntExtra("type", 0)
        // Loaded once in onCreate and not re-read later, so database changes show only after the
        // activity is recreated.
        mList = ListDb.instance.listByCategory(this.type)
        title = CategoryTable.instance.getName(type)
        mAdapter = ReadItemAdapter(mList)
        val rec = findViewById<RecyclerView>(R.id.mRecyclerView)
        rec.adapter = mAdapter
        rec.layoutManager = LinearLayoutManager(this)
        rec.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
    }

    companion object {

        /**
         * A null context is ignored; type is the category index that onCreate reads back.
         */
        fun start(context: Context?, type: Int) {
            if (context != null) {
                val intent = Intent(context, ReadListActivity::class.java)
                intent.putExtra("type", type)
                context.startActivity(intent)
            }
        }
    }
}

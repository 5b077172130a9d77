/*
 * Entry list for one of three article tables. The "type" extra indexes the parallel tags and
 * titles arrays. tags[type] names the ReadTable table to load and prefixes the stats event, and
 * titles[type] becomes the screen title. Clicking a row passes the same tag and the article id on
 * to ReadContentActivity.
 */
package com.cyleto.russiantool.core.read

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseActivity
import com.cyleto.russiantool.db.ReadTable
import com.cyleto.russiantool.helper.StatsTracker
import com.cyleto.russiantool.model.ArticleBean

class ReadMainActivity : BaseActivity(), ReadMainAdapter.OnItemClickListener {

    private var recyclerView: RecyclerView? = null
    private var beans: List<ArticleBean>? = null
    private var adapter: ReadMainAdapter? = null
    private var type: Int = 0
    /**
     * tags and titles must keep the same length and order; type must be 0, 1 or 2, or the indexing
     * throws ArrayIndexOutOfBoundsException.
     */
    private var tags = arrayOf("eyyf", "sjzw", "rcyy")
    private var titles = arrayOf("语法", "四级作文", "日常用语")

    override fun getLayoutId(): Int {
        return R.layout.activity_read_main
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The translucent navigation flag exists from API 19 (KITKAT), so it is added only from
        // that level up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(FLAG_TRANSLUCENT_NAVIGATION)
        }
        recyclerView = findViewById(R.id.read_main_rv)

        type = intent.getIntExtra("type", 0)
        title = titles[type]

        beans = ReadTable.instance.loadTable(tags[type])
        recyclerView!!.layoutManager = LinearLayoutManager(this)
        recyclerView!!.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        adapter = ReadMainAdapter(beans)
        adapter!!.setOnItemClickListener(this)
        recyclerView!!.adapter = adapter

        // For example, type 1 logs tags[1] followed by "_main"; the same tag later yields the
        // "_item" event in ReadContentActivity.
        StatsTracker.logEvent(this, tags[type]+"_main")
    }

    override fun onItemClick(bean: ArticleBean) {
        // type is fixed after onCreate, so the tag passed here names the same table the list was
        // loaded from.
        ReadContentActivity.start(this, tags[type], bean.id)
    }

    companion object {

        fun start(context: Context?, type: Int) {
            if (context != null) {
                val intent = Intent(context, ReadMainActivity::class.java)
                intent.putExtra("type", type)
                context.startActivity(intent)
            }
        }
    }
}

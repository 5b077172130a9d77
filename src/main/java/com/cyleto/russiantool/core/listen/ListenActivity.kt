/*
 * Abstract base for the listening screens. onCreate reads the category index from the "type"
 * extra, resolves its title and key through CategoryTable, loads the items from ListDb, and fills
 * the shared ModelCache with the download records for that key. A ContentObserver on the downloads
 * content URI throttles change notifications and posts a delayed message to the main-thread
 * handler, which calls refresh to reload the cache. refresh is open so subclasses can extend it.
 * onDestroy unregisters the observer and drops queued messages.
 */
package com.cyleto.russiantool.core.listen

import android.database.ContentObserver
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.cyleto.ruaide.download.downloads.DownloadsContract
import com.cyleto.russiantool.App
import com.cyleto.russiantool.core.BaseActivity
import com.cyleto.russiantool.db.ListDb
import com.cyleto.russiantool.download.DownloadRepository
import com.cyleto.russiantool.helper.ModelCache
import com.cyleto.russiantool.model.CategoryTable
import com.cyleto.russiantool.model.ListenBean

abstract class ListenActivity : BaseActivity() {

    lateinit var mTitle: String

    private var type: Int = 0

    // 一级目录真实名称
    lateinit var mTypeName: String

    lateinit var mList: List<ListenBean>

    var timestamp: Long = 0

    private lateinit var observer: ContentObserver

    /**
     * Bound to the main looper, so refresh and any override run on the UI thread, even though the
     * observer is created with a null handler.
     */
    val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            refresh()
        }
    }

    open fun refresh() {
        ModelCache.instance.cache = DownloadRepository.queryByType(App.getInstance(), mTypeName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = intent.getIntExtra("type", 0)
        mTitle = CategoryTable.instance.getName(type)

        // The !! throws when the index has no key, so a bad "type" extra fails here before any
        // query runs.
        mTypeName = CategoryTable.instance.getKeyAt(type)!!
        // 初始化缓存数据
        ModelCache.instance.cache = DownloadRepository.queryByType(App.getInstance(), mTypeName)
        mList = ListDb.instance.listByCategory(type)

        observer = object : ContentObserver(null) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                val current = System.currentTimeMillis()
                // Throttle with a fixed delay: a change at 1000 ms posts a refresh for about 1200
                // ms and sets timestamp; changes at 1100 or 1200 are skipped, and one at 1201
                // posts another.
                if (current - timestamp > 200) {
                    handler.sendEmptyMessageDelayed(0, 200)
                    timestamp = current
                }
            }
        }
        contentResolver.registerContentObserver(DownloadsContract.contentUri, true, observer)
    }

    // The observer lives as long as the screen; a refresh still queued is dropped with it.
    override fun onDestroy() {
        contentResolver.unregisterContentObserver(observer)
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}

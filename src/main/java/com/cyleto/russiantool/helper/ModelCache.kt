/*
 * Holds a map of DownloadInfo by string key. The map starts empty, and because it is typed as a
 * read-only Map it can only be replaced as a whole.
 */
package com.cyleto.russiantool.helper

import com.cyleto.russiantool.db.CollectionDb
import com.cyleto.russiantool.download.DownloadInfo

/**
 * 模型缓存
 */
object ModelCache {
    val instance get() = this

    var cache: Map<String, DownloadInfo>

    init {
        CollectionDb.instance.listKeys
        cache = HashMap()
        HashMap<String, DownloadInfo>()
    }
}

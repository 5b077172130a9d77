/*
 * Reads and restarts downloads through the DownloadManager from the com.cyleto.ruaide package,
 * grouped by a download type string. queryByType maps each non-failed download of one type by its
 * file name and removes failed entries from the manager. restart deletes any existing local file
 * for a ListenBean and enqueues a fresh request for it.
 */
package com.cyleto.russiantool.download

import android.content.Context
import android.net.Uri
import android.util.Log
import com.cyleto.ruaide.download.DownloadManager
import com.cyleto.russiantool.model.CategoryTable
import com.cyleto.russiantool.model.ListenBean
import java.io.File

class DownloadRepository {
    companion object {

        /**
         * Returns an empty map for a null context; when several downloads share a file name, the
         * row read last replaces the earlier ones.
         */
        fun queryByType(context: Context?, downType: String): MutableMap<String, DownloadInfo> {
            if (context == null) return mutableMapOf()
            val map = mutableMapOf<String, DownloadInfo>()
            val failIds = mutableListOf<Long>()
            val manager = DownloadManager(context.contentResolver, context.packageName)
            val query = DownloadManager.Query()
            query.setDownType(downType)
            val cursor = manager.query(query)
            if (cursor != null && cursor.moveToFirst()) {
                val idIdx = cursor.getColumnIndex("_id")
                val titleIdx = cursor.getColumnIndex("title")
                val descIdx = cursor.getColumnIndex("description")
                val fileNameIdx = cursor.getColumnIndex("filename")
                val statusIdx = cursor.getColumnIndex("status")
                val totalIdx = cursor.getColumnIndex("total_size")
                val soFarIdx = cursor.getColumnIndex("bytes_so_far")

                map.clear()
                do {
                    val downId = cursor.getLong(idIdx)
                    val title = cursor.getString(titleIdx)
                    val desc = cursor.getString(descIdx)
                    val fileName = cursor.getString(fileNameIdx)
                    val status = cursor.getInt(statusIdx)
                    val totalSize = cursor.getLong(totalIdx)
                    val soFar = cursor.getLong(soFarIdx)
                    val downInfo = DownloadInfo(downId, title, desc, fileName, status, totalSize, soFar)
                    // Status 16 marks a failed download; those entries are removed below
                    if (status != DownloadManager.STATUS_FAILED) {
                        map[fileName] = downInfo
                    } else {
                        failIds.add(downId)
                    }
                } while (cursor.moveToNext())
            }
            cursor?.close()
            // Failed ids are removed only after the cursor has been read and closed.
            if (failIds.size > 0) {
                for (failId in failIds) {
                    manager.remove(failId)
                }
            }
            return map
        }

        fun restart(context: Context?, bean: ListenBean) {
            if (context == null) return
            val file = File(bean.getFilePath(context))
            Log.e("dev", "path -> " + file.absolutePath)
            // Any file already at the bean's path is deleted before the new request is enqueued.
            if (file.exists()) file.delete()
            // bean.extra supplies the source URL, and the title also serves as the description.
            val request = DownloadManager.Request(Uri.parse(bean.extra))
            request.setTitle(bean.title)
            request.setDescription(bean.title)
            request.setFileName(bean.getFileName())
            // The category key for bean.type is both the download type that queryByType filters on
            // and the subdirectory under the external files directory.
            request.setDownType(CategoryTable.instance.getKeyAt(bean.type))
            request.setDestinationInExternalFilesDir(context,CategoryTable.instance.getKeyAt(bean.type), bean.getFileName())
            val manager = DownloadManager(context.contentResolver, context.packageName)
            manager.enqueue(request)
        }
    }
}

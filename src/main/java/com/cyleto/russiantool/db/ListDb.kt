/*
 * Serves items by category from a SQLite file that ships as the raw resource m. The file is copied
 * to d.db under the app's external files directory, or under its internal files directory when
 * external storage is unavailable. The constructor runs once through the lazy holder and copies
 * the resource when the file is missing, under 1000 bytes or reports a version other than 100. It
 * then keeps a ListDbHelper for that path. listByCategory maps a category number to a table name,
 * reads every row and wraps each row in a ListenBean whose title comes from formatTitle.
 */
package com.cyleto.russiantool.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.cyleto.russiantool.App
import com.cyleto.russiantool.R
import com.cyleto.russiantool.helper.AssetCopier
import com.cyleto.russiantool.model.CategoryTable
import com.cyleto.russiantool.model.ListenBean
import java.io.File
import java.util.ArrayList

class ListDb internal constructor(context: Context) {

    private var dbHelper: ListDbHelper? = null

    init {

        // getExternalFilesDir returns null when shared storage is not available, and in that case
        // filesDir is used instead.
        val externalStorageDir = context.getExternalFilesDir("a") ?: context.filesDir

        externalStorageDir?.let {
            val dbFile = File(externalStorageDir, "d.db")

            // Files under 1000 bytes count as missing, so a truncated copy is deleted and
            // replaced.
            if (!dbFile.exists() || dbFile.length() < 1000) {
                AssetCopier.deleteFile(dbFile)

                val resources = context.resources
                val assetStream = resources.openRawResource(R.raw.m)
                AssetCopier.copy(assetStream, dbFile)

                val dbPath = dbFile.absolutePath
                dbHelper = ListDbHelper(context, dbPath)

            } else {
                val dbPath = dbFile.absolutePath
                dbHelper = ListDbHelper(context, dbPath)

                // The helper must exist before readVersion is called; a missing or empty version
                // table reads as 0 and so forces a recopy as well.
                val version = readVersion()
                if (version != 100) {

                    AssetCopier.deleteFile(dbFile)

                    val resources = App.getApp().resources
                    val assetStream = resources.openRawResource(R.raw.m)
                    AssetCopier.copy(assetStream, dbFile)
                }
            }
        }

    }

    /**
     * 根据“类别”进行查询，产生相应列表
     *
     * @param category 查询类别
     */
    fun listByCategory(category: Int): ArrayList<ListenBean> {
        // Every row read here gets category as its type, so each bean's type matches the table it
        // came from.
        val tableName = CategoryTable.instance.getKey(category)
        val sql = "select * from $tableName"

        return queryItems(sql, null, category)
    }

    private fun queryItems(sql: String, args: Array<String>?, type: Int): ArrayList<ListenBean> {
        val beanList = ArrayList<ListenBean>()

        // With no helper or a closed database the result is an empty list.
        dbHelper?.run {
            val db = readableDatabase
            if (db.isOpen) {
                val cursor = db.rawQuery(sql, args)

                // Columns are looked up by name because tables differ; a missing title column
                // gives -1 and is read as an empty title.
                val idCol = cursor.getColumnIndex("id")
                val titleCol = cursor.getColumnIndex("title")
                val contentCol = cursor.getColumnIndex("content")
                while (cursor.moveToNext()) {
                    val id = cursor.getInt(idCol)
                    //并不是所有的表都有title
                    val originTitle = if (titleCol == -1) "" else cursor.getString(titleCol)
                    val title = formatTitle(id, originTitle, type)

                    val content = cursor.getString(contentCol)
                    beanList.add(ListenBean(id, title, content, type))
                }
                cursor.close()
            }
        }

        return beanList
    }

    /**
     * Type 0 drops a fixed phrase from the stored title, and types 8, 9 and 10 keep the title as
     * it is. Every other type discards it for the category name followed by the id, e.g. name "N"
     * and id 5 give "N5".
     */
    private fun formatTitle(id: Int, title: String, type: Int): String {
        if (type == 0) {
            return title.replace("俄罗斯之声", "")
        } else if (type == 9) {
            return title
        } else if (type == 10) {
            return title
        } else if (type == 8) {
            return title
        } else {
            return CategoryTable.instance.getName(type) + id
        }
    }

    private class ListDbHelper internal constructor(context: Context, path: String) :
        SQLiteOpenHelper(context, path, null, 1) {

        /**
         * Only the version table is created here, so the category tables read by listByCategory
         * must already exist in the copied file.
         */
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("create table if not exists version(Code INTEGER)")
        }

        override fun onUpgrade(
            db: SQLiteDatabase,
            oldVersion: Int,
            newVersion: Int
        ) {

        }
    }

    /**
     * Any query error is caught and printed, which leaves 0; the database is closed before
     * returning.
     */
    private fun readVersion(): Int {
        var version = 0
        var db = dbHelper?.readableDatabase
        if (db != null && db.isOpen) {
            try {
                val cursor = db.rawQuery("select Code from version", null)
                if (cursor.moveToFirst()) {
                    version = cursor.getInt(0)
                }
                cursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        db?.close()
        return version
    }


    companion object {

        private val holder = lazy(ListDbFactory)

        val instance: ListDb
            get() = holder.value

        /**
         * Reading instance forces the constructor, and with it any file copy, to run at this call.
         */
        fun ensureInstance() {
            instance
        }
    }
}

/*
 * Keeps one shared SQLite database of article rows, created lazily on first access. Construction
 * finds a file c.db under the app's external files directory "a", or the internal files directory
 * when that is unavailable, and copies the bundled raw resource onto it when the file is absent or
 * smaller than 10,000 bytes; only then is the inner helper opened on that path. Each query method
 * takes a database from the helper, reads rows into ArticleBean objects, then closes the cursor
 * and the database. When no directory was found, the helper stays null and every method returns an
 * empty list, null or nothing.
 */
package com.cyleto.russiantool.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.text.TextUtils
import com.cyleto.russiantool.App
import com.cyleto.russiantool.R
import com.cyleto.russiantool.helper.AssetCopier
import com.cyleto.russiantool.helper.TextFormatter
import com.cyleto.russiantool.model.ArticleBean
import java.io.File

class ReadTable private constructor() {

    /**
     * Stays null when resolveDbFile finds no directory, which is why every method checks it before
     * use.
     */
    private var helper: ReadTableHelper? = null

    init {
        resolveDbFile(App.getApp())?.let { dbFile ->
            // Copy the bundled database when it is missing or looks truncated
            if (!dbFile.exists() || dbFile.length() < 10_000) {
                // The parent directory must exist before the copy can create c.db inside it.
                dbFile.parentFile.mkdirs()
                AssetCopier.prepareFile(dbFile)
                AssetCopier.copyStream(App.getApp().resources.openRawResource(R.raw.bianxi), dbFile)
            }
            // The helper is created only after any copy, so it opens the copied file; the CREATE
            // TABLE IF NOT EXISTS statements in onCreate leave existing tables untouched.
            helper = ReadTableHelper(App.getApp(), dbFile.absolutePath)
        }
    }

    private fun resolveDbFile(context: Context?): File? {
        // getExternalFilesDir can return null when external storage is unavailable, so filesDir is
        // the fallback; a null context yields null.
        val base = context?.getExternalFilesDir("a") ?: context?.filesDir
        return base?.let { File(it, "c.db") }
    }

    fun loadAllChbx(): List<ArticleBean> {
        val result = ArrayList<ArticleBean>()
        val db = helper?.readableDatabase ?: return result
        if (!db.isOpen) return result
        // Columns are read by position and rely on the onCreate order: 0 is id, 1 is ci, 2 is
        // bianxi.
        val cursor = db.rawQuery("select * from chbx", null)
        while (cursor.moveToNext()) {
            val id = cursor.getInt(0)
            result.add(ArticleBean(id, cursor.getString(1), cursor.getString(2)))
        }
        cursor.close()
        db.close()
        return result
    }

    fun searchChbx(key: String): List<ArticleBean> {
        val result = ArrayList<ArticleBean>()
        // Empty keys, or keys that fail isPlainText, return an empty list without touching the
        // database.
        if (TextUtils.isEmpty(key) || !TextFormatter.isPlainText(key)) return result
        val db = helper?.readableDatabase ?: return result
        if (!db.isOpen) return result
        // The key is bound as a parameter and wrapped in % for a substring match, so the key "дом"
        // also matches "домой"; at most 20 rows come back.
        val cursor = db.rawQuery("select * from chbx where ci like ? limit 20", arrayOf("%$key%"))
        while (cursor.moveToNext()) {
            val id = cursor.getInt(0)
            result.add(ArticleBean(id, cursor.getString(1), cursor.getString(2)))
        }
        cursor.close()
        db.close()
        return result
    }

    fun insertChbx(bean: ArticleBean) {
        // No row is written when title or content is null; id is left out so AUTOINCREMENT assigns
        // it.
        if (helper == null || bean.title == null || bean.content == null) return
        val db = helper?.writableDatabase ?: return
        if (!db.isOpen) return
        val values = ContentValues().apply {
            put("ci", bean.title)
            put("bianxi", bean.content)
        }
        db.insert("chbx", null, values)
        db.close()
    }

    /**
     * The table name is placed straight into the SQL, so it first has to pass isPlainText; content
     * is not read, so each bean carries only id and title.
     */
    fun loadTable(table: String): List<ArticleBean> {
        val result = ArrayList<ArticleBean>()
        if (TextUtils.isEmpty(table) || !TextFormatter.isPlainText(table)) return result
        return try {
            val db = helper?.readableDatabase ?: return result
            if (db.isOpen) {
                val cursor = db.rawQuery("select id, title from $table", null)
                while (cursor.moveToNext()) {
                    result.add(ArticleBean(cursor.getInt(0), cursor.getString(1)))
                }
                cursor.close()
                db.close()
            }
            result
        } catch (e: Exception) {
            e.printStackTrace()
            result
        }
    }

    /**
     * Returns null for an empty table name, when no row has that id, or when the query throws.
     */
    fun loadRecord(table: String, id: Int): ArticleBean? {
        if (TextUtils.isEmpty(table)) return null
        var bean: ArticleBean? = null
        try {
            val db = helper?.readableDatabase ?: return bean
            if (db.isOpen) {
                val cursor = db.rawQuery("select title, content from $table where id=$id", null)
                // id is the primary key, so at most one row matches and only the first is used.
                if (cursor.moveToFirst()) {
                    bean = ArticleBean(id, cursor.getString(0), cursor.getString(1))
                }
                cursor.close()
                db.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bean
    }

    companion object {
        /**
         * by lazy runs the constructor, and with it any file copy, once on first access to
         * instance.
         */
        private val singleInstance by lazy { ReadTable() }
        val instance: ReadTable
            get() = singleInstance

        /**
         * Reading instance forces the copy and the helper setup to happen now rather than on the
         * first query.
         */
        fun ensureInitialized() {
            instance
        }
    }

    inner class ReadTableHelper(context: Context, name: String) : SQLiteOpenHelper(context, name, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE IF NOT EXISTS chbx (id INTEGER PRIMARY KEY AUTOINCREMENT,ci TEXT,bianxi TEXT)")
            db.execSQL("CREATE TABLE IF NOT EXISTS eyyf (id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,content TEXT)")
            db.execSQL("CREATE TABLE IF NOT EXISTS rcyy (id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,content TEXT)")
            db.execSQL("CREATE TABLE IF NOT EXISTS sjzw (id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,content TEXT)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }
}

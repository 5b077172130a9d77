/*
 * Looks up keywords by prefix, with their meanings, in a large SQLite file that ships as a raw
 * resource and is copied into the app's database directory. The constructor runs once through the
 * lazy holder. It copies the resource when the file is missing, too small or reports a version
 * other than 100, then keeps an IndexDbHelper for that path. search sends each key to one of 78
 * tables, t0 to t77, by its first character, reads up to 20 rows and decodes each meaning with
 * TextCodec.unscramble. search and readVersion both close the database after querying, so every
 * call reopens it.
 */
package com.cyleto.russiantool.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.cyleto.russiantool.App
import com.cyleto.russiantool.R
import com.cyleto.russiantool.helper.AssetCopier
import com.cyleto.russiantool.model.SuggestBean

class IndexDb internal constructor(context: Context) {

    private var helper: IndexDbHelper? = null

    /**
     * 复制数据库
     */
    init { run {

        val dbFile = context.getDatabasePath("index.db")

        if (dbFile == null) {
            return@run
        }

        // A file shorter than 13000000 bytes is handled like a missing one: any partial copy is
        // deleted and the raw resource is copied in full.
        if (!dbFile.exists() || dbFile.length() < 13000000) {

            dbFile.parentFile.mkdirs()
            AssetCopier.deleteFile(dbFile)

            val assetStream = App.getApp().resources.openRawResource(R.raw.index)
            AssetCopier.copy(assetStream, dbFile)

            helper = IndexDbHelper(App.getApp(), dbFile.absolutePath)
        } else {
            // The helper is created before the check because readVersion reads through it; after a
            // recopy it still points at the same path, so later opens see the new file.
            helper = IndexDbHelper(App.getApp(), dbFile.absolutePath)
            val version = readVersion()
            // readVersion returns 0 when the version table is missing, empty or unreadable, and
            // that also triggers a recopy.
            if (version != 100) {
                AssetCopier.deleteFile(dbFile)

                val assetStream = App.getApp().resources.openRawResource(R.raw.index)
                AssetCopier.copy(assetStream, dbFile)
            }
        }

    } }

    /**
     * 根据条件搜索“搜索键”的列表
     *
     * @param key 条件
     * @return “搜索键”列表
     */
    fun search(key: String): List<SuggestBean> {
        val suggestList = ArrayList<SuggestBean>()

        // The table name comes from tableName, not from the caller's text, and the key is bound as
        // a parameter with a trailing %, so only rows whose k starts with it match, at most 20.
        val sql = "SELECT k,v from " + tableName(key) + " where k like ? limit 20"
        var db = if (helper == null) null else helper!!.readableDatabase
        if (db != null && db.isOpen) {
            val cursor = db.rawQuery(sql, arrayOf("$key%"))

            while (cursor.moveToNext()) {
                val suggest = SuggestBean()
                suggest.keyword = cursor.getString(0)
                // Column 1 holds the encoded meaning bytes; unscramble turns a null blob into an
                // empty string.
                suggest.meaning = TextCodec.unscramble(cursor.getBlob(1))
                suggestList.add(suggest)
            }

            cursor.close()
        }
        // When there is no helper or the database is not open, the result is an empty list.
        db?.close()

        return suggestList
    }

    private fun readVersion(): Int {
        var version = 0
        var db = if (helper == null) null else helper!!.readableDatabase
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

    inner class IndexDbHelper(context: Context, path: String) :
        SQLiteOpenHelper(context, path, null, 1) {

        /**
         * SQLiteOpenHelper calls this only for a file whose schema version is 0; it then creates
         * the 78 keyword tables t0 to t77, each indexed on k, plus the version table, matching
         * every name tableName can return.
         */
        override fun onCreate(db: SQLiteDatabase) {
            for (i in 0..77) {
                val tableName = "t$i"
                val indexName = "i$i"

                val sqlTable =
                    "create table if not exists $tableName(id INTEGER PRIMARY KEY AUTOINCREMENT, k TEXT,v BLOB)"
                val sqlIndex = "create index if not exists $indexName on $tableName(k)"
                db.execSQL(sqlTable)
                db.execSQL(sqlIndex)
            }
            //版本表
            val sqlTable = "create table if not exists version(Code INTEGER)"
            db.execSQL(sqlTable)
        }

        override fun onUpgrade(
            db: SQLiteDatabase,
            oldVersion: Int,
            newVersion: Int
        ) {

        }
    }

    companion object {

        private val holder = lazy(IndexDbFactory)

        val instance: IndexDb
            get() = holder.value

        /**
         * Reading instance forces the lazy holder to run the constructor, so the asset copy
         * happens at this call instead of on the first search.
         */
        fun ensureInstance() {
            instance
        }

        // Picks the index table by the first character of the key.
        private fun tableName(key: String?): String {
            // Null or empty keys go to t0; otherwise only the first character's code is used.
            if (key == null || key.length == 0) {
                return "t0"
            }

            var code = key[0].toInt()
            if (code > 65536) {
                code = 65536
            }

            return "t${bucketIndex(code)}"
        }

        /**
         * Worked values: codes up to 1071 give 0, 1072 gives 1 and 1105 gives 34; 1106 to 19999
         * give 35; 20000 gives 36, 25000 gives 46 and 40000 gives 76; anything above 40000 gives
         * 77, so the result always lies between 0 and 77.
         */
        private fun bucketIndex(code: Int): Int {
            return if (code <= 1105) {
                if (code > 1071) code - 1071 else 0
            } else if (code < 20000) {
                35
            } else if (code > 40000)
                77
            else
                code / 500 - 4
        }
    }
}

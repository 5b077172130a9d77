/*
 * Keeps a word list in a SQLite file that is copied from a raw resource into app storage and then
 * read and updated through a version-1 SQLiteOpenHelper. The companion creates one instance on
 * first use. Each query method opens the database, runs its statement, closes the database and
 * returns zero or empty results when there is no helper or open database. A word with status 0 is
 * new, and a learned word stores a millisecond timestamp in status.
 */
package com.cyleto.russiantool.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.cyleto.russiantool.App
import com.cyleto.russiantool.R
import com.cyleto.russiantool.helper.AssetCopier
import com.cyleto.russiantool.model.WordBean
import java.io.File

class WordDatabase private constructor(context: Context) {

    /**
     * Stays null when no storage directory resolves, and then every method below returns zero or
     * empty values or does nothing.
     */
    private var dbHelper: WordDbHelper? = null

    init { run {
        val dbFile = resolveDbFile(context) ?: return@run
        // Copy the bundled database when it is missing or looks truncated
        val needsCopy = !dbFile.exists() || dbFile.length() < 10000
        if (needsCopy) {
            AssetCopier.deleteFile(dbFile)
            AssetCopier.pushRawToFile(context.resources.openRawResource(R.raw.w), dbFile)
        }
        dbHelper = WordDbHelper(context, dbFile.absolutePath)
    } }

    private fun resolveDbFile(ctx: Context): File? {
        // Prefers the external app directory named a and falls back to internal files storage;
        // returns null only when both are unavailable.
        val primary = ctx.getExternalFilesDir("a") ?: ctx.filesDir ?: return null
        return File(primary, "w.db")
    }

    fun countWords(): Int {
        val db = dbHelper?.readableDatabase ?: return 0
        if (!db.isOpen) return 0
        val cursor = db.rawQuery("select count(*) from word", null)
        var n = 0
        if (cursor.moveToNext()) n = cursor.getInt(0)
        cursor.close()
        // Closing after each call works because the helper opens the database again on the next
        // readableDatabase or writableDatabase access.
        db.close()
        return n
    }

    fun countLearned(): Int {
        val db = dbHelper?.readableDatabase ?: return 0
        if (!db.isOpen) return 0
        // Any positive status counts as learned, because updateStatuses writes the current time in
        // milliseconds there.
        val cursor = db.rawQuery("select count(*) from word where status >0", null)
        var n = 0
        if (cursor.moveToNext()) n = cursor.getInt(0)
        cursor.close()
        db.close()
        return n
    }

    fun countNewByCategory(): IntArray {
        val KIND_LEN = 28
        val counts = IntArray(KIND_LEN)
        val db = dbHelper?.readableDatabase ?: return counts
        if (!db.isOpen) return counts
        val cursor = db.rawQuery("select category,count(*) from word where status = 0 group by category", null)
        while (cursor.moveToNext()) {
            // Categories are 1-based, so category 1 fills index 0 and values must lie between 1
            // and 28; categories with no rows keep a count of 0.
            counts[cursor.getInt(0) - 1] = cursor.getInt(1)
        }
        cursor.close()
        db.close()
        return counts
    }

    fun countByCategory(): IntArray {
        val KIND_LEN = 28
        val counts = IntArray(KIND_LEN)
        val db = dbHelper?.readableDatabase ?: return counts
        if (!db.isOpen) return counts
        val cursor = db.rawQuery("select category,count(*) from word group by category", null)
        while (cursor.moveToNext()) {
            counts[cursor.getInt(0) - 1] = cursor.getInt(1)
        }
        cursor.close()
        db.close()
        return counts
    }

    /**
     * The statement must return the w_id, ruword, translation, zhongyin, category and status
     * columns, or getColumnIndexOrThrow throws.
     */
    fun queryWords(sql: String): MutableList<WordBean> {
        val words = mutableListOf<WordBean>()
        val db = dbHelper?.readableDatabase ?: return words
        if (!db.isOpen) return words
        val cursor = db.rawQuery(sql, null)
        while (cursor.moveToNext()) {
            val wid = cursor.getInt(cursor.getColumnIndexOrThrow("w_id"))
            val ruword = cursor.getString(cursor.getColumnIndexOrThrow("ruword"))
            val translation = cursor.getString(cursor.getColumnIndexOrThrow("translation"))
            val zhongyin = cursor.getInt(cursor.getColumnIndexOrThrow("zhongyin"))
            val category = cursor.getInt(cursor.getColumnIndexOrThrow("category"))
            val status = cursor.getLong(cursor.getColumnIndexOrThrow("status"))
            words.add(WordBean(wid, ruword, translation, zhongyin, category, status))
        }
        cursor.close()
        db.close()
        return words
    }

    fun queryWordsByLetter(letterIndex: Int, limit: Int): MutableList<WordBean> {
        // letterIndex is 1-based, so 1 selects the first entry of letters; only new words (status
        // 0) whose ruword starts with that letter are returned, at most limit rows.
        val sql = "select * from word where ruword like \"${letters[letterIndex - 1]}%\" AND status=0 limit $limit"
        return queryWords(sql)
    }

    fun executeSql(sql: String) {
        val db = dbHelper?.writableDatabase ?: return
        if (!db.isOpen) return
        // The statement runs inside a transaction that is marked successful, so it commits when
        // endTransaction is called.
        db.beginTransaction()
        db.execSQL(sql)
        db.setTransactionSuccessful()
        db.endTransaction()
        db.close()
    }

    fun resetCategory(category: Int) {
        executeSql("update word set status = 0 where category=$category")
    }

    fun updateStatuses(list: MutableList<WordBean>) {
        if (dbHelper == null || list.isEmpty()) return
        val db = dbHelper?.writableDatabase ?: return
        if (!db.isOpen) return
        db.beginTransaction()
        for (word in list) {
            // All updates share one transaction, but each reads currentTimeMillis separately, so
            // timestamps within one batch can differ slightly.
            val sql = "update word set status=${System.currentTimeMillis()} where w_id=${word.wid}"
            db.execSQL(sql)
        }
        db.setTransactionSuccessful()
        db.endTransaction()
        db.close()
    }

    /**
     * Version 1 with empty onCreate and onUpgrade, because the schema and data come entirely from
     * the copied file.
     */
    private class WordDbHelper(context: Context, name: String) :
        SQLiteOpenHelper(context, name, null, 1) {

        override fun onCreate(db: SQLiteDatabase) {}
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    companion object {
        private var instance: WordDatabase? = null
        private val letters = arrayListOf(
            "а", "б", "в", "г", "д", "е", "ж", "з", "и", "к", "л", "м", "н", "о",
            "п", "р", "с", "т", "у", "ф", "х", "ц", "ч", "ш", "щ", "э", "ю", "я"
        )

        fun getLetters() = letters

        /**
         * Creates the single instance lazily with the application context, which runs the file
         * copy in init on first use.
         */
        fun obtain(): WordDatabase {
            if (instance == null) {
                instance = WordDatabase(App.getContext())
            }
            return instance!!
        }

        /**
         * Lets callers force that first construction early.
         */
        fun preload() = obtain()
    }
}

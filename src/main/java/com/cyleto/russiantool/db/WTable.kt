/*
 * Stores Russian words and their inflected variants in a SQLite file a.rus, held by one lazily
 * built instance. Table a holds one row per lowercase key c with the remaining text fields as
 * blobs; table b maps each variant form d to a blob of its key. Writes pass text through
 * TextCodec.scramble and reads reverse it with TextCodec.unscramble, so the two calls have to stay
 * paired. Every method takes a database from the helper and closes it before returning. Schema
 * changes are applied step by step, from the stored version up to version 2.
 */
package com.cyleto.russiantool.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.cyleto.russiantool.App
import com.cyleto.russiantool.helper.AssetCopier
import com.cyleto.russiantool.model.Word
import com.cyleto.russiantool.model.WordVariant
import java.io.File
import java.util.Locale

class WTable private constructor(context: Context) {

    /**
     * Resolved once at construction; AssetCopier.prepareFile is called on the path before the
     * helper opens it.
     */
    private val dbPath: String? = resolveDbPath(context)
    /**
     * Stays null when no files directory is available, and then every query returns null or 0.
     */
    private var helper: WordTableHelper? = null

    init {
        dbPath?.let { helper = WordTableHelper(context, it) }
    }

    /**
     * 0 when no path was resolved; File.length also gives 0 for a file that does not exist yet.
     */
    val fileSize: Long
        get() = dbPath?.let { File(it).length() } ?: 0L

    /**
     * Returns 0 when the database is unavailable or the count query throws; the elapsed
     * milliseconds are logged under "sam".
     */
    fun countWords(): Int {
        val startTime = System.currentTimeMillis()
        var total = 0
        val db = helper?.readableDatabase
        if (db != null && db.isOpen) {
            try {
                val cursor = db.rawQuery("select count(*) from a", null)
                if (cursor.moveToFirst()) total = cursor.getInt(0)
                cursor.close()
                db.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        Log.d("sam", "use time${System.currentTimeMillis() - startTime}")
        return total
    }

    private fun resolveDbPath(context: Context): String? {
        val dir = context.getExternalFilesDir("a") ?: context.filesDir
        return dir?.let {
            val wordFile = File(it, "a.rus")
            AssetCopier.prepareFile(wordFile.absolutePath)
            wordFile.absolutePath
        }
    }

    companion object {
        private val singleInstance by lazy { WTable(App.getApp()) }
        val instance: WTable
            get() = singleInstance
    }

    private class WordTableHelper(context: Context, name: String) : SQLiteOpenHelper(context, name, null, 2) {

        override fun onCreate(db: SQLiteDatabase) {
            // A fresh file runs steps 1 and 2 through onUpgrade, so new installs and upgraded ones
            // end with the same schema.
            onUpgrade(db, 0, 2)
        }

        // Applies each schema step between the two versions in order
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // From version 1 to 2 the loop runs only version 2, adding column h; from 0 to 2 it
            // creates the tables first.
            for (version in oldVersion + 1..newVersion) {
                when (version) {
                    1 -> createTables(db)
                    2 -> upgradeToV2(db)
                }
            }
        }

        private fun createTables(db: SQLiteDatabase) {
            // The UNIQUE constraint on c is the conflict that db.replace in saveWord resolves.
            db.execSQL("CREATE TABLE IF NOT EXISTS a (b INTEGER PRIMARY KEY AUTOINCREMENT,c TEXT NOT NULL UNIQUE,d BLOB,e BLOB, f BLOB,g BLOB)")
            db.execSQL("CREATE TABLE IF NOT EXISTS b (c INTEGER PRIMARY KEY AUTOINCREMENT, d TEXT NOT NULL UNIQUE, e BLOB)")
            db.execSQL("CREATE INDEX IF NOT EXISTS i_a_c ON a (c ASC)")
            db.execSQL("CREATE INDEX IF NOT EXISTS i_b_d ON b (d ASC)")
        }

        private fun upgradeToV2(db: SQLiteDatabase) {
            db.execSQL("ALTER TABLE a ADD COLUMN h INTEGER")
        }
    }

    fun findWordRecord(keyword: String): WordVariant? {
        val startTime = System.currentTimeMillis()
        var variant: WordVariant? = null
        val db = helper?.readableDatabase
        if (db != null && db.isOpen) {
            // The keyword is lowercased with the default locale, but saveVariants stores d
            // unchanged, so only variants saved in lowercase are found.
            val cursor = db.rawQuery("select c,d,e from b where d=?", arrayOf(keyword.lowercase(Locale.getDefault())))
            if (cursor.moveToFirst()) {
                variant = WordVariant()
                variant.id = cursor.getInt(0)
                variant.bianhua = cursor.getString(1)
                // e holds the scrambled indexword written by saveVariants, returned here as plain
                // text.
                variant.indexword = TextCodec.unscramble(cursor.getBlob(2))
            }
            cursor.close()
        }
        db?.close()
        Log.d("sam", "use time ${System.currentTimeMillis() - startTime}")
        return variant
    }

    fun queryWord(keyword: String?): Word? {
        val startTime = System.currentTimeMillis()
        var word: Word? = null
        val db = helper?.readableDatabase
        // A null keyword gives null, but the database is still opened and closed.
        if (keyword != null && db != null && db.isOpen) {
            val cursor = db.rawQuery("select b,c,d,e,f,g,h from a where c=?", arrayOf(keyword.lowercase(Locale.getDefault())))
            // c is unique, so at most one row matches, and moveToLast lands on it.
            if (cursor.moveToLast()) {
                word = Word()
                word.id = cursor.getInt(0)
                word.indexword = cursor.getString(1)
                word.word = TextCodec.unscramble(cursor.getBlob(2))
                word.translation = TextCodec.unscramble(cursor.getBlob(3))
                word.bianhua = TextCodec.unscramble(cursor.getBlob(4))
                word.shuangyu = TextCodec.unscramble(cursor.getBlob(5))
                word.m = cursor.getInt(6)
            }
            cursor.close()
        }
        db?.close()
        Log.d("sam", "use time ${System.currentTimeMillis() - startTime}")
        return word
    }

    /**
     * db.replace deletes any row with the same c and inserts a new one, so re-saving a word gives
     * it a new b id.
     */
    fun saveWord(word: Word) {
        val db = helper?.writableDatabase
        if (db != null && db.isOpen) {
            db.beginTransaction()
            val values = ContentValues()
            values.put("c", word.indexword)
            values.put("d", TextCodec.scramble(word.word))
            values.put("e", TextCodec.scramble(word.translation))
            values.put("f", TextCodec.scramble(word.bianhua))
            values.put("g", TextCodec.scramble(word.shuangyu))
            // h exists only from schema version 2, which onCreate and onUpgrade both guarantee.
            values.put("h", word.m)
            db.replace("a", null, values)
            db.setTransactionSuccessful()
            db.endTransaction()
        }
        db?.close()
    }

    /**
     * findWordRecord reads these rows back and unscrambles e to the indexword passed here.
     */
    fun saveVariants(indexword: String, variants: List<String>) {
        val db = helper?.writableDatabase
        if (db != null && db.isOpen) {
            db.beginTransaction()
            // All variants are written in one transaction. Each one maps to the same scrambled
            // indexword, and an existing d is overwritten.
            for (i in variants.indices) {
                val values = ContentValues()
                values.put("d", variants[i])
                values.put("e", TextCodec.scramble(indexword))
                // Because d is unique, saving a variant again replaces its row and assigns it a
                // new c id.
                db.replace("b", null, values)
            }
            db.setTransactionSuccessful()
            db.endTransaction()
        }
        db?.close()
    }
}

/*
 * Stores collected words and their groups in an SQLite file, with table a for words and table b
 * for groups, behind one lazily created shared instance. Each property getter and method opens the
 * database through DbHelper, runs one query or write, and closes it again, so no connection stays
 * open between calls. Word text fields go through TextCodec.scramble on the way in and
 * TextCodec.unscramble on the way out. The index word in column c stays plain text and is the key
 * for updates and deletes. Words point to groups through column h, which stateCounts tallies per
 * group id, and replaceAll swaps the contents of both tables in one transaction.
 */
package com.cyleto.russiantool.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.cyleto.russiantool.App
import com.cyleto.russiantool.helper.AssetCopier
import com.cyleto.russiantool.helper.DateUtils
import com.cyleto.russiantool.model.CollectionGroup
import com.cyleto.russiantool.model.CollectionWord
import com.cyleto.russiantool.model.TextCount
import com.cyleto.russiantool.model.Word
import java.io.File

class NewCollectionTable private constructor(context: Context) {

    /**
     * Stays null when no directory is found; every reader then returns an empty result
     * (stateCounts returns 21 zeros) and every writer does nothing.
     */
    private var dbHelper: DbHelper? = null

    init {
        // Prefers the app-specific external directory and falls back to internal storage when
        // getExternalFilesDir returns null.
        val dir = context.getExternalFilesDir("a") ?: context.filesDir
        if (dir != null) {
            val dbFile = File(dir, "b.rus")
            // Called with the path before DbHelper is built, so whatever it prepares at that path
            // exists before SQLiteOpenHelper first opens the file.
            AssetCopier.prepareFile(dbFile.absolutePath)
            dbHelper = DbHelper(context, dbFile.absolutePath)
        }
    }

    /**
     * Reads every row of table b in table order, with id, title and creation time.
     */
    val groups: List<CollectionGroup>
        get() {
            val list = ArrayList<CollectionGroup>()
            val db = dbHelper?.readableDatabase
            if (db != null && db.isOpen) {
                val c = db.rawQuery("select c,d,e from b", null)
                while (c.moveToNext()) {
                    val g = CollectionGroup()
                    g.id = c.getInt(0)
                    g.title = c.getString(1)
                    g.time = c.getLong(2)
                    list.add(g)
                }
                c.close()
            }
            db?.close()
            return list
        }

    /**
     * Only the word text is unscrambled here; columns e to g are not copied into the objects, and
     * queryWords is the reader that fills them.
     */
    val words: List<CollectionWord>
        get() {
            val list = ArrayList<CollectionWord>()
            val db = dbHelper?.readableDatabase
            if (db != null && db.isOpen) {
                val c = db.rawQuery("select b,c,d,e,f,g,h,i,j,k,l from a", null)
                while (c.moveToNext()) {
                    val w = CollectionWord()
                    w.id = c.getInt(0)
                    w.indexword = c.getString(1)
                    w.word = TextCodec.unscramble(c.getBlob(2))
                    w.groupid = c.getInt(6)
                    w.state = c.getInt(7)
                    // column j holds either a millisecond timestamp or a day string
                    val j = c.getString(8)
                    // Example: a 13-digit millisecond value is longer than 11 characters, so it is
                    // parsed as the time and the day is formatted from it; a shorter day string is
                    // kept as is, and the time comes from column k.
                    if (j.length > 11) {
                        w.time = j.toLong()
                        w.day = DateUtils.formatMillis(w.time, DateUtils.dateFormat)
                    } else {
                        w.day = j
                        w.time = c.getLong(9)
                    }
                    w.m = c.getInt(10)
                    list.add(w)
                }
                c.close()
            }
            db?.close()
            return list
        }

    /**
     * Returns the index words of all word rows in table order, without reading any blob column.
     */
    val indexwords: List<String>
        get() {
            val list = ArrayList<String>()
            val db = dbHelper?.readableDatabase
            if (db != null && db.isOpen) {
                val c = db.rawQuery("select c from a", null)
                while (c.moveToNext()) {
                    list.add(c.getString(0))
                }
                c.close()
            }
            db?.close()
            return list
        }

    val dayCounts: ArrayList<TextCount>
        get() {
            val list = ArrayList<TextCount>()
            val db = dbHelper?.readableDatabase
            if (db != null && db.isOpen) {
                // Returns one entry per distinct value of column j with its word count, ordered by
                // that text descending.
                val c = db.rawQuery("select j, count(*) from a group by j order by j desc", null)
                while (c.moveToNext()) {
                    list.add(TextCount(c.getString(0), c.getInt(1)))
                }
                c.close()
            }
            db?.close()
            return list
        }

    val groupsByAsc: ArrayList<CollectionGroup>
        get() {
            val list = ArrayList<CollectionGroup>()
            val db = dbHelper?.readableDatabase
            if (db != null && db.isOpen) {
                // Only id and title are filled, and rows are ordered by creation time with the
                // oldest first.
                val c = db.rawQuery("select c,d from b order by e asc", null)
                while (c.moveToNext()) {
                    val g = CollectionGroup()
                    g.id = c.getInt(0)
                    g.title = c.getString(1)
                    list.add(g)
                }
                c.close()
            }
            db?.close()
            return list
        }

    val stateCounts: IntArray
        get() {
            // Slots are indexed by the group id held in column h: one for each id insertGroup
            // accepts (0 to 20), and more when a restored word holds a larger id. Groups with no
            // words keep a count of 0.
            var states = IntArray(21)
            val db = dbHelper?.readableDatabase
            if (db != null && db.isOpen) {
                val c = db.rawQuery("select h, count(*) from a group by h", null)
                while (c.moveToNext()) {
                    // Example: a row with h = 25 grows the array to 26 slots with copyOf, keeping
                    // the counts already stored.
                    if (c.getInt(0) >= states.size) states = states.copyOf(c.getInt(0) + 1)
                    states[c.getInt(0)] = c.getInt(1)
                }
                c.close()
                db.close()
            }
            return states
        }

    /**
     * Stores a new word under groupID with state 0, today's day string and the current time, so it
     * is counted in today's dayCounts entry.
     */
    fun insertWord(word: Word, groupID: Int) {
        val db = dbHelper?.writableDatabase
        if (db != null && db.isOpen) {
            val values = ContentValues()
            values.put(KEY_INDEX_W, word.indexword)
            values.put(KEY_W, TextCodec.scramble(word.word))
            values.put(KEY_T, TextCodec.scramble(word.translation))
            values.put(KEY_BIANHUA, TextCodec.scramble(word.bianhua))
            values.put(KEY_SHUANGYU, TextCodec.scramble(word.shuangyu))
            values.put(KEY_HZ, groupID)
            values.put(KEY_HZ_STATE, 0)
            values.put(KEY_DAY, DateUtils.formatNow(DateUtils.dateFormat))
            values.put(KEY_TIME, System.currentTimeMillis())
            values.put(KEY_M, word.m)
            db.insert(TABLE_NAME_W, null, values)
        }
        db?.close()
    }

    /**
     * Rewrites translation, forms, sentences and column l of every row whose index word matches,
     * leaving the word text in column d and the group as they were; no matching row means no
     * change.
     */
    fun updateWord(word: Word) {
        val db = dbHelper?.writableDatabase
        if (db != null && db.isOpen) {
            val values = ContentValues()
            values.put(KEY_INDEX_W, word.indexword)
            values.put(KEY_T, TextCodec.scramble(word.translation))
            values.put(KEY_BIANHUA, TextCodec.scramble(word.bianhua))
            values.put(KEY_SHUANGYU, TextCodec.scramble(word.shuangyu))
            values.put(KEY_M, word.m)
            db.update(TABLE_NAME_W, values, KEY_INDEX_W + "=?", arrayOf(word.indexword))
        }
        db?.close()
    }

    /**
     * A null word skips the delete but still closes the database; every row sharing the index word
     * is removed.
     */
    fun deleteWord(word: Word?) {
        val db = dbHelper?.writableDatabase
        if (word != null && db != null && db.isOpen) {
            db.delete(TABLE_NAME_W, KEY_INDEX_W + "=?", arrayOf(word.indexword))
        }
        db?.close()
    }

    /**
     * Runs the same delete as deleteWord, keyed by a bare index string.
     */
    fun deleteWordByIndex(index: String) {
        val db = dbHelper?.writableDatabase
        if (db != null && db.isOpen) {
            db.delete(TABLE_NAME_W, KEY_INDEX_W + "=?", arrayOf<String>(index))
        }
        db?.close()
    }

    /**
     * The where text is appended to the SQL as is, with its ? placeholders filled from
     * selectionArgs, and results come newest first by column k. Group and state are not read, so
     * those fields are not set.
     */
    fun queryWords(where: String, selectionArgs: Array<String>): ArrayList<CollectionWord> {
        val list = ArrayList<CollectionWord>()
        val db = dbHelper?.readableDatabase
        if (db != null && db.isOpen) {
            val c = db.rawQuery(
                "select b,c,d,e,f,g,h,l from a where " + where + " order by " + KEY_TIME + " desc",
                selectionArgs
            )
            while (c.moveToNext()) {
                val w = CollectionWord()
                w.id = c.getInt(0)
                w.indexword = c.getString(1)
                w.word = TextCodec.unscramble(c.getBlob(2))
                w.translation = TextCodec.unscramble(c.getBlob(3))
                w.bianhua = TextCodec.unscramble(c.getBlob(4))
                w.shuangyu = TextCodec.unscramble(c.getBlob(5))
                w.m = c.getInt(7)
                list.add(w)
            }
            c.close()
        }
        db?.close()
        return list
    }

    fun insertGroup(group: CollectionGroup?) {
        // A null group, id 0 or an id above 20 returns before the database is opened, so groups
        // added here fit within the 21 slots stateCounts starts with.
        if (group == null || group.id == 0 || group.id > 20) {
            return
        }
        val db = dbHelper?.writableDatabase
        if (db != null && db.isOpen) {
            val values = ContentValues()
            values.put(KEY_ID_G, group.id)
            values.put(KEY_TITLE_G, group.title)
            values.put(KEY_TIME_G, System.currentTimeMillis())
            // The id is written explicitly rather than chosen by AUTOINCREMENT, so words can refer
            // to it through column h.
            db.insert(TABLE_NAME_G, null, values)
        }
        db?.close()
    }

    fun updateStates(words: List<CollectionWord>, state: Int) {
        val db = dbHelper?.writableDatabase
        if (db != null && db.isOpen) {
            // All the per-word updates run in one transaction, so they commit together at
            // endTransaction.
            db.beginTransaction()
            val size = words.size
            for (i in 0 until size) {
                val values = ContentValues()
                values.put(KEY_HZ_STATE, state)
                // Rows are matched by the row id in column b, not by index word.
                db.update(TABLE_NAME_W, values, KEY_ID + "=?", arrayOf(words[i].id.toString()))
            }
            db.setTransactionSuccessful()
            db.endTransaction()
        }
        db?.close()
    }

    fun updateGroupTitle(groupID: Int, title: String) {
        val db = dbHelper?.writableDatabase
        if (db != null && db.isOpen) {
            val values = ContentValues()
            values.put(KEY_TITLE_G, title)
            db.update(TABLE_NAME_G, values, KEY_ID_G + "=?", arrayOf(groupID.toString()))
        }
        db?.close()
    }

    /**
     * Replaces both tables with the given lists, keeping each word's stored day, time, state and
     * group instead of stamping new ones.
     */
    fun replaceAll(groups: List<CollectionGroup>?, words: List<CollectionWord>?) {
        // A null or empty word list leaves both tables untouched, even when groups are given.
        if (words == null || words.isEmpty()) return
        val db = dbHelper?.writableDatabase
        if (db != null && db.isOpen) {
            db.beginTransaction()
            // The conditions c>-1 and b>-1 match every row with a non-negative id in each table.
            db.execSQL("delete from b where c>-1")
            db.execSQL("delete from a where b>-1")
            val size = words.size
            for (i in 0 until size) {
                val w = words[i]
                val values = ContentValues()
                values.put(KEY_INDEX_W, w.indexword)
                values.put(KEY_W, TextCodec.scramble(w.word))
                values.put(KEY_HZ, w.groupid)
                values.put(KEY_HZ_STATE, w.state)
                values.put(KEY_TIME, w.time)
                values.put(KEY_DAY, w.day)
                values.put(KEY_M, w.m)
                db.insert(TABLE_NAME_W, null, values)
            }
            if (groups != null) {
                val sz = groups.size
                for (i in 0 until sz) {
                    val g = groups[i]
                    val values = ContentValues()
                    values.put(KEY_ID_G, g.id)
                    values.put(KEY_TITLE_G, g.title)
                    values.put(KEY_TIME_G, g.time)
                    db.insert(TABLE_NAME_G, null, values)
                }
            }
            // Both deletes and all inserts commit together when the transaction ends.
            db.setTransactionSuccessful()
            db.endTransaction()
        }
        db?.close()
    }

    /**
     * Opens the file at the absolute path given as name, creating the tables on first use and
     * upgrading to DATABASE_VERSION one step at a time.
     */
    private class DbHelper(context: Context, name: String) : SQLiteOpenHelper(context, name, null, DATABASE_VERSION) {
        override fun onCreate(db: SQLiteDatabase) {
            // A new file runs the same steps as an upgrade from version 0.
            onUpgrade(db, 0, DATABASE_VERSION)
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            var oldVersion = oldVersion
            // Any version below 2 is treated as 1, so the loop starts at step 2. Example: a new
            // database (0 to 3) runs createTables and then addLevelColumn, while an upgrade from 2
            // to 3 runs only addLevelColumn.
            if (oldVersion < 2) {
                oldVersion = 1
            }
            for (i in oldVersion + 1..newVersion) {
                when (i) {
                    2 -> {
                        createTables(db)
                    }
                    3 -> {
                        addLevelColumn(db)
                    }
                }
            }
        }

        private fun createTables(db: SQLiteDatabase) {
            val CREATE_TABLE_CWORD = ("CREATE TABLE " + TABLE_NAME_W + " ("
                    + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_INDEX_W + " TEXT,"
                    + KEY_W + " BLOB," + KEY_T + " BLOB," + KEY_BIANHUA + " BLOB,"
                    + KEY_SHUANGYU + " BLOB," + KEY_HZ + " INT," + KEY_HZ_STATE + " INT,"
                    + KEY_DAY + " TEXT  NOT NULL DEFAULT ''," + KEY_TIME + " BIGINT" + ")")

            // 创建分类表
            val CREATE_TABLE_CGROUP = ("CREATE TABLE " + TABLE_NAME_G + "(" + KEY_ID_G
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_TITLE_G + " TEXT, "
                    + KEY_TIME_G + " BIGINT)")

            db.execSQL(CREATE_TABLE_CWORD)
            // 创建分类表
            db.execSQL(CREATE_TABLE_CGROUP)

            //创建index
            db.execSQL("CREATE INDEX i_c_a ON a (c ASC)")
            // The indexes on c, h, j and k back the lookups by index word, the grouping by group
            // and by day, and the ordering by time.
            db.execSQL("CREATE INDEX i_h_a ON a (h ASC)")
            db.execSQL("CREATE INDEX i_j_a ON a (j ASC)")
            db.execSQL("CREATE INDEX i_k_a ON a (k ASC)")
        }

        private fun addLevelColumn(db: SQLiteDatabase) {
            // Column l is added without a default, so rows that existed before version 3 hold null
            // there, which Cursor.getInt reads as 0.
            db.execSQL("ALTER TABLE " + TABLE_NAME_W + " ADD COLUMN " + KEY_M + " INTEGER")
            Log.e("sam", "version3")
        }
    }

    companion object {

        /**
         * Raising this adds a step to the loop in onUpgrade; the new number needs its own when
         * branch, or that step does nothing.
         */
        private const val DATABASE_VERSION = 3

        private const val TABLE_NAME_W = "a"
        // 收藏单词表字段
        // 单词表
        private const val KEY_ID = "b"
        // 唯一id
        private const val KEY_INDEX_W = "c"
        // 单词
        private const val KEY_W = "d"
        // 翻译
        private const val KEY_T = "e"
        // 单词变化
        private const val KEY_BIANHUA = "f"
        // 双语句子
        private const val KEY_SHUANGYU = "g"
        // 单词所属分类
        private const val KEY_HZ = "h"
        // 复习次数
        private const val KEY_HZ_STATE = "i"
        // 收藏日期
        private const val KEY_DAY = "j"
        // 收藏日期
        private const val KEY_TIME = "k"

        /**
         * Added in version 3 by addLevelColumn, and copied from Word.m and CollectionWord.m.
         */
        private const val KEY_M = "l"

        /**
         * The group table's column names c, d and e reuse names from the word table, so the table
         * named in each query decides which column is meant.
         */
        private const val TABLE_NAME_G = "b"

        // 收藏分类表字段
        private const val KEY_ID_G = "c"

        private const val KEY_TITLE_G = "d"

        private const val KEY_TIME_G = "e"

        /**
         * Built on first access with the context from App.getInstance(), then shared by all
         * callers afterwards.
         */
        private val singleInstance: NewCollectionTable by lazy { NewCollectionTable(App.getInstance()) }
        val instance: NewCollectionTable
            get() = singleInstance
    }
}

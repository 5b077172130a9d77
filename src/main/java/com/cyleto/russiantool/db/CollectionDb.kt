/*
 * Keeps stored items in a small SQLite table and turns them back into string keys. One
 * process-wide instance is built lazily through CollectionDbFactory on the application context,
 * and callers reach it through instance. Each call asks the nested helper for a database, and the
 * helper creates the collection table on first open. save and listKeys close that database before
 * returning, so every call opens it again.
 */
package com.cyleto.russiantool.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.cyleto.russiantool.model.CategoryTable
import com.cyleto.russiantool.model.ListenBean
import java.util.ArrayList

class CollectionDb internal constructor(context: Context) {

    private var collectionDbHelper: CollectionDbHelper = CollectionDbHelper(context)

    /**
     *
     * @return 列出已收藏的条目列表
     */
    val listKeys: ArrayList<String>
        get() {
            // Each row yields the value CategoryTable returns for its type followed by its kid,
            // e.g. a type that maps to "ab" with kid 12 gives "ab12"; if the database is not open
            // the list stays empty.
            val keys = ArrayList<String>()
            val db = collectionDbHelper.readableDatabase
            if (db.isOpen) {
                val cursor = db.rawQuery("select kid,type from collection", null)
                if (null != cursor) {
                    val idIndex = cursor.getColumnIndexOrThrow("kid")
                    val typeIndex = cursor.getColumnIndexOrThrow("type")
                    while (cursor.moveToNext()) {
                        val category = CategoryTable.instance.getKeyAt(cursor.getInt(typeIndex))
                        val id = cursor.getInt(idIndex)
                        keys.add("$category$id")
                    }
                    cursor.close()
                }
                db.close()
            }

            return keys
        }

    class CollectionDbHelper(context: Context) :
        SQLiteOpenHelper(context, NAME, null, DB_VERSION) {

        /**
         * SQLiteOpenHelper runs this only for a file with no schema yet; IF NOT EXISTS keeps it
         * from failing if the table is already there.
         */
        override fun onCreate(db: SQLiteDatabase?) {
            val sql = "CREATE TABLE IF NOT EXISTS collection(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "kid INTEGER," +
                    "type INTEGER," +
                    "title TEXT)"
            db?.execSQL(sql)
        }

        override fun onUpgrade(
            db: SQLiteDatabase?,
            oldVersion: Int,
            newVersion: Int
        ) {
        }

        companion object {
            private val DB_VERSION = 1
            private val NAME = "collection.db"
        }

    }

    /**
     * 保存到收藏数据库
     */
    fun save(bean: ListenBean) {
        // The table's only key is the autoincrement id, so replace never finds a conflicting row
        // here and saving the same kid and type twice adds a second row.
        val db = collectionDbHelper.writableDatabase
        if (db.isOpen) {
            val values = ContentValues()
            values.put("kid", bean.id)
            values.put("type", bean.type)
            values.put("title", bean.title)
            db.replace("collection", null, values)
            db.close()
        }
    }

    /**
     * 从收藏数据库中删除
     */
    fun remove(bean: ListenBean) {
        val db = collectionDbHelper.writableDatabase
        if (db.isOpen) {
            val selection = "type=? and kid=?"
            val args = arrayOf(bean.type.toString(), bean.id.toString())
            // Deletes every row whose type and kid both match, so repeated saves of one item are
            // all removed together.
            db.delete("collection", selection, args)
        }
    }

    companion object {


        /**
         * lazy takes CollectionDbFactory as its initializer; in its default synchronized mode the
         * instance is built once, on the first read of instance.
         */
        private val holder = lazy(CollectionDbFactory)

        val instance: CollectionDb
            get() = holder.value
    }
}

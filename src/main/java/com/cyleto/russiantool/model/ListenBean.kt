/*
 * Serializable audio item that derives its mp3 file name and on-disk location from type and id.
 * getFilePath and isDownloaded resolve the same File in the app-specific external directory named
 * by CategoryTable.getKeyAt(type), so the path returned by one is the file the other checks. extra
 * plays no part in equals, hashCode or toString.
 */
package com.cyleto.russiantool.model

import android.content.Context

import java.io.File
import java.io.Serializable

class ListenBean(
    val id: Int = 0,
    val title: String = "",
    val content: String = "",
    val type: Int = 0
) : Serializable {

    var extra: String = ""

    fun getFileName(): String {
        // The name is the key returned for type followed by id: for id 12 it ends in "12.mp3".
        return CategoryTable.getKeyAt(type) + id + ".mp3"
    }

    fun getFilePath(context: Context?): String {
        // A null context gives an empty path instead of a File.
        if (context == null) return ""
        val file = File(context.getExternalFilesDir(CategoryTable.getKeyAt(type)), getFileName())
        return file.path
    }

    fun isDownloaded(context: Context?): Boolean {
        // A null context reports false without touching storage.
        if (context == null) return false
        val file = File(context.getExternalFilesDir(CategoryTable.getKeyAt(type)), getFileName())
        return file.exists()
    }

    override fun equals(other: Any?): Boolean =
        this === other || (other is ListenBean && (id == other.id && title == other.title && content == other.content && type == other.type))

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + title.hashCode()
        result = 31 * result + content.hashCode()
        result = 31 * result + type
        return result
    }

    override fun toString(): String = "ListenBean(id=$id, title=$title, content=$content, type=$type)"
}

/*
 * Wraps one named, app-private SharedPreferences file with typed getters and setters keyed by
 * string.
 */
package com.cyleto.russiantool.helper

import android.content.Context
import android.content.SharedPreferences

/**
 * 抽象SharedPreferences，定义基本操作方法，简化使用
 */
class PreferenceHelper(context: Context, name: String) {

    /** 获取SharedPreferences实例 */
    val sp: SharedPreferences by lazy {
        // Opened lazily on first access, so constructing the helper does no disk work; the context
        // is held until then.
        context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    /** 获取布尔值 */
    fun getBoolean(key: String, default: Boolean): Boolean {
        return sp.getBoolean(key, default)
    }

    /** 设置布尔值 */
    fun putBoolean(key: String, value: Boolean) {
        val editor = sp.edit()
        editor?.putBoolean(key, value)?.apply()
    }

    /** 获取整型值 */
    fun getInt(key: String, default: Int): Int {
        return sp.getInt(key, default)
    }

    /** 设置整型值 */
    fun putInt(key: String, value: Int) {
        // apply updates the in-memory values at once and writes to disk asynchronously, so a
        // following get sees the new value, but a crash right afterwards may lose it.
        sp.edit().putInt(key, value).apply()
    }

    /** 获取长整型值 */
    fun getLong(key: String, default: Long): Long {
        return sp.getLong(key, default)
    }

    /** 设置长整型值 */
    fun putLong(key: String, value: Long) {
        sp.edit().putLong(key, value).apply()
    }

    /** 获取字符串值 */
    fun getString(key: String, defValue: String): String? {
        return sp.getString(key, defValue)
    }

    /** 设置字符串值 */
    fun putString(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }
}

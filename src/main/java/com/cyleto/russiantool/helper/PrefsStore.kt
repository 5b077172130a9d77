package com.cyleto.russiantool.helper

import com.cyleto.russiantool.App

/**
 * SharedPreferences 读写工具，底层的 PreferenceHelper 在首次使用时创建。
 */
object PrefsStore {
    val instance get() = this

    /**
     * Created on first access, so App.getContext() must already be set by then; the preference file
     * name is PreferenceKeys.bannerKey.
     */
    private val preferences by lazy { PreferenceHelper(App.getContext(), PreferenceKeys.bannerKey) }

    fun putInt(key: String, value: Int) = preferences.putInt(key, value)
    fun getInt(key: String, defValue: Int): Int = preferences.getInt(key, defValue)

    fun putLong(key: String, value: Long) = preferences.putLong(key, value)
    fun getLong(key: String, defValue: Long): Long = preferences.getLong(key, defValue)

    /**
     * A null value is stored as "", so a later getString returns "" rather than defValue.
     */
    fun putString(key: String, value: String?) = preferences.putString(key, value ?: "")
    fun getString(key: String, defValue: String): String = preferences.getString(key, defValue) ?: defValue

    fun putBoolean(key: String, value: Boolean) = preferences.putBoolean(key, value)
    fun getBoolean(key: String, defValue: Boolean): Boolean = preferences.getBoolean(key, defValue)
}

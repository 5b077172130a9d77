/*
 * Maps each app setting to a fixed key from PreferenceKeys and a default value, and reads and
 * writes it through PrefsStore.instance. Flags, counters and JSON blobs are stored as primitives.
 * User info is stored as a Gson JSON string and parsed again on every read. Learned words go under
 * keys built from lastLearnKey plus a category or day suffix, and putValue offers a generic typed
 * setter for arbitrary keys.
 */
package com.cyleto.russiantool.helper

import com.cyleto.russiantool.model.UserInfo

/**
 * Удобные геттеры/сеттеры поверх PrefsStore.
 */
object PrefsManager {

    // --- Privacy agreement ---
    fun isPrivacyAgreed(): Boolean = PrefsStore.instance.getBoolean(PreferenceKeys.instance.privacyKey, false)
    fun setPrivacyAgreed(value: Boolean) = PrefsStore.instance.putBoolean(PreferenceKeys.instance.privacyKey, value)

    // --- Keyboard / Group by day / Float search / Auto save ---
    fun isAutoShowKeyboard(): Boolean = PrefsStore.instance.getBoolean(PreferenceKeys.instance.defaultShowKey, true)
    /**
     * Auto-show keyboard and group by day default to on; the other switches default to off.
     */
    fun setAutoShowKeyboard(value: Boolean) = PrefsStore.instance.putBoolean(PreferenceKeys.instance.defaultShowKey, value)

    fun isGroupByDay(): Boolean = PrefsStore.instance.getBoolean(PreferenceKeys.instance.fenZhuByDayKey, true)
    fun setGroupByDay(value: Boolean) = PrefsStore.instance.putBoolean(PreferenceKeys.instance.fenZhuByDayKey, value)

    fun isFloatSearchEnabled(): Boolean = PrefsStore.instance.getBoolean(PreferenceKeys.instance.floatKey, false)
    fun setFloatSearchEnabled(value: Boolean) = PrefsStore.instance.putBoolean(PreferenceKeys.instance.floatKey, value)

    fun isAutoSaveEnabled(): Boolean = PrefsStore.instance.getBoolean(PreferenceKeys.instance.defaultSaveKey, false)
    fun setAutoSaveEnabled(value: Boolean) = PrefsStore.instance.putBoolean(PreferenceKeys.instance.defaultSaveKey, value)

    // --- History shortcut row ---
    fun isHistoryTopHidden(): Boolean = PrefsStore.instance.getBoolean(PreferenceKeys.instance.topKey, false)
    fun setHistoryTopHidden(value: Boolean) = PrefsStore.instance.putBoolean(PreferenceKeys.instance.topKey, value)

    // --- Current group / font / update info / text zoom ---
    fun getCurrentGroupId(): Int = PrefsStore.instance.getInt(PreferenceKeys.instance.collCateKey, 0)
    fun setCurrentGroupId(id: Int) = PrefsStore.instance.putInt(PreferenceKeys.instance.collCateKey, id)

    /**
     * -1 means no font was ever chosen; FontManager treats it, like index 0, as the system font.
     */
    fun getFontIndex(): Int = PrefsStore.instance.getInt(PreferenceKeys.instance.typeFaceKey, -1)
    fun setFontIndex(index: Int) = PrefsStore.instance.putInt(PreferenceKeys.instance.typeFaceKey, index)

    fun getUpdateInfo(): String? =
        PrefsStore.instance.getString(PreferenceKeys.instance.updateInfoKey, "")

    fun setUpdateInfo(json: String?) {
        // Both null and the literal text "empty" are saved as an empty string, which is also the
        // read default, so readers cannot tell an explicit empty value from nothing saved.
        val v = if (json == null || "empty" == json) "" else json
        PrefsStore.instance.putString(PreferenceKeys.instance.updateInfoKey, v)
    }

    /**
     * The default is 120 percent when nothing has been saved.
     */
    fun getTextZoom(): Int = PrefsStore.instance.getInt(PreferenceKeys.instance.textSizeKey, 120)
    fun setTextZoom(zoom: Int) = PrefsStore.instance.putInt(PreferenceKeys.instance.textSizeKey, zoom)

    // --- Splash ad / last update time ---
    fun getSplashAdJson(): String? =
        PrefsStore.instance.getString(PreferenceKeys.instance.splashKey, "{}")

    fun setSplashAdJson(json: String) =
        PrefsStore.instance.putString(PreferenceKeys.instance.splashKey, json)

    /**
     * Zero means no update time has been recorded.
     */
    fun getLastUpdateTime(): Long =
        PrefsStore.instance.getLong(PreferenceKeys.instance.onlineUpdateTimeKey, 0L)

    fun setLastUpdateTime(ts: Long) =
        PrefsStore.instance.putLong(PreferenceKeys.instance.onlineUpdateTimeKey, ts)

    // --- Search history / Known / Unknown words ---
    fun getSearchHistoryJson(): String? =
        PrefsStore.instance.getString(PreferenceKeys.instance.searchHistoryKey, "[]")

    fun setSearchHistoryJson(json: String) =
        PrefsStore.instance.putString(PreferenceKeys.instance.searchHistoryKey, json)

    /** Сохранить слово: isKnown выбирает ключ know_/unknown_ */
    fun setCategoryWord(category: Int, word: String, isKnown: Boolean) {
        // Known and unknown words for one category get separate keys; for example, category 3 and
        // known gives "_cat_know_3", which is stored under lastLearnKey plus that suffix.
        val key = "_cat_" + (if (isKnown) "know_" else "unknown_") + category
        putWord(key, word)
    }

    fun getCategoryWord(category: Int, isKnown: Boolean): String {
        val key = "_cat_" + (if (isKnown) "know_" else "unknown_") + category
        return getStringWithPrefix(key)
    }

    fun setDayWord(day: String, word: String, isKnown: Boolean) {
        // Uses the same scheme keyed by a day string, so unknown words for day "D" go under
        // "_day_unknown_D".
        val key = "_day_" + (if (isKnown) "know_" else "unknown_") + day
        putWord(key, word)
    }

    fun getDayWord(day: String, isKnown: Boolean): String {
        val key = "_day_" + (if (isKnown) "know_" else "unknown_") + day
        return getStringWithPrefix(key)
    }

    /**
     * A missing entry reads as the empty string, never null.
     */
    private fun getStringWithPrefix(key: String): String =
        PrefsStore.instance.getString(PreferenceKeys.instance.lastLearnKey + key, "") ?: ""

    private fun putWord(key: String, value: String?) =
        PrefsStore.instance.putString(PreferenceKeys.instance.lastLearnKey + key, value ?: "")

    // --- User info ---
    fun getAdConfig(): Int =
        PrefsStore.instance.getInt(PreferenceKeys.instance.configKey, 0)

    fun getUserToken(): String =
        PrefsStore.instance.getString(PreferenceKeys.instance.updateInfoKey, "") ?: ""

    fun getUserName(): String =
        PrefsStore.instance.getString(PreferenceKeys.instance.userInfoKey, "") ?: ""

    /**
     * Returns null when nothing is stored or the stored JSON cannot be parsed into UserInfo.
     */
    fun getUserInfo(): UserInfo? = try {
        com.google.gson.Gson().fromJson(
            PrefsStore.instance.getString(PreferenceKeys.instance.userInfoKey, ""),
            UserInfo::class.java
        )
    } catch (_: Exception) {
        null
    }

    /**
     * Logged in means a stored user whose id is above zero; missing data, parse failures and ids
     * of zero or less all give false.
     */
    fun isLoggedIn(): Boolean = try {
        (com.google.gson.Gson().fromJson(
            PrefsStore.instance.getString(PreferenceKeys.instance.userInfoKey, ""),
            UserInfo::class.java
        )?.id ?: 0) > 0
    } catch (_: Exception) {
        false
    }

    fun getUserIdString(): String = try {
        val u = com.google.gson.Gson().fromJson(
            PrefsStore.instance.getString(PreferenceKeys.instance.userInfoKey, ""),
            UserInfo::class.java
        )
        // An id of 0 or a missing user gives an empty string rather than "0".
        if ((u?.id ?: 0) == 0) "" else (u?.id ?: 0).toString()
    } catch (_: Exception) {
        ""
    }

    /**
     * Passing null clears the entry; otherwise the user is serialised with HTML escaping off, so
     * characters such as < and & are stored literally.
     */
    fun saveUserInfo(user: UserInfo?) =
        PrefsStore.instance.putString(
            PreferenceKeys.instance.userInfoKey,
            if (user == null) "" else com.google.gson.GsonBuilder().apply { disableHtmlEscaping() }.create().toJson(user)
        )

    /** Обобщённый сеттер для базовых типов */
    fun putValue(key: String, value: Any?) {
        // Null is skipped and nothing is written. Double and Float are truncated to Int, so 2.9 is
        // stored as 2. "empty" becomes an empty string, and any other type is stored as its Gson
        // JSON.
        when (value) {
            null -> Unit
            is Double -> PrefsStore.instance.putInt(key, value.toInt())
            is Float  -> PrefsStore.instance.putInt(key, value.toInt())
            is Int    -> PrefsStore.instance.putInt(key, value)
            is Boolean-> PrefsStore.instance.putBoolean(key, value)
            is String -> PrefsStore.instance.putString(key, if ("empty" == value) "" else value)
            else -> PrefsStore.instance.putString(key, com.google.gson.GsonBuilder().apply { disableHtmlEscaping() }.create().toJson(value))
        }
    }
}

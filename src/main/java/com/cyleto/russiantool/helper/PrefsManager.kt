package com.cyleto.russiantool.helper

import com.cyleto.russiantool.model.UserInfo

/**
 * Удобные геттеры/сеттеры поверх PrefsStore.
 */
object PrefsManager {

    // --- Dark mode / Theme ---
    fun isDarkMode(): Boolean = PrefsStore.I.getBoolean(PreferenceKeys.I.privacyKey, false)
    /**
     * Each value is tied to its PreferenceKeys entry whatever the entry's name says; changing a
     * key loses what is already saved.
     */
    fun setDarkMode(value: Boolean) = PrefsStore.I.putBoolean(PreferenceKeys.I.privacyKey, value)

    // --- Sound / Vibrate / Auto play / Remind ---
    fun isSoundEnabled(): Boolean = PrefsStore.I.getBoolean(PreferenceKeys.I.defaultShowKey, true)
    /**
     * Sound and vibration default to on; the other switches default to off.
     */
    fun setSoundEnabled(value: Boolean) = PrefsStore.I.putBoolean(PreferenceKeys.I.defaultShowKey, value)

    fun isVibrateEnabled(): Boolean = PrefsStore.I.getBoolean(PreferenceKeys.I.fenZhuByDayKey, true)
    fun setVibrateEnabled(value: Boolean) = PrefsStore.I.putBoolean(PreferenceKeys.I.fenZhuByDayKey, value)

    fun isAutoPlay(): Boolean = PrefsStore.I.getBoolean(PreferenceKeys.I.floatKey, false)
    fun setAutoPlay(value: Boolean) = PrefsStore.I.putBoolean(PreferenceKeys.I.floatKey, value)

    fun isRemindEnabled(): Boolean = PrefsStore.I.getBoolean(PreferenceKeys.I.defaultSaveKey, false)
    fun setRemindEnabled(value: Boolean) = PrefsStore.I.putBoolean(PreferenceKeys.I.defaultSaveKey, value)

    // --- First run / Splash flag ---
    fun isFirstRun(): Boolean = PrefsStore.I.getBoolean(PreferenceKeys.I.topKey, false)
    fun setFirstRun(value: Boolean) = PrefsStore.I.putBoolean(PreferenceKeys.I.topKey, value)

    // --- Current tab / selected font / sizes ---
    fun getCurrentIndex(): Int = PrefsStore.I.getInt(PreferenceKeys.I.collCateKey, 0)
    fun setCurrentIndex(i: Int) = PrefsStore.I.putInt(PreferenceKeys.I.collCateKey, i)

    /**
     * The default -1 means no font has been chosen, and FontManager treats it as the system font.
     */
    fun getCurrentCategory(): Int = PrefsStore.I.getInt(PreferenceKeys.I.typeFaceKey, -1)
    fun setCurrentCategory(c: Int) = PrefsStore.I.putInt(PreferenceKeys.I.typeFaceKey, c)

    fun getSelectedFont(): String? =
        PrefsStore.I.getString(PreferenceKeys.I.updateInfoKey, "")

    fun setSelectedFont(font: String?) {
        // null and the literal "empty" are both saved as an empty string.
        val v = if (font == null || "empty" == font) "" else font
        PrefsStore.I.putString(PreferenceKeys.I.updateInfoKey, v)
    }

    /**
     * The default is 120 seconds when nothing has been saved.
     */
    fun getCountdownSeconds(): Int = PrefsStore.I.getInt(PreferenceKeys.I.textSizeKey, 120)
    fun setCountdownSeconds(s: Int) = PrefsStore.I.putInt(PreferenceKeys.I.textSizeKey, s)

    // --- Progress / last update time ---
    fun getProgressJson(): String? =
        PrefsStore.I.getString(PreferenceKeys.I.splashKey, "{}")

    fun setProgressJson(json: String) =
        PrefsStore.I.putString(PreferenceKeys.I.splashKey, json)

    fun getLastUpdateTime(): Long =
        PrefsStore.I.getLong(PreferenceKeys.I.onlineUpdateTimeKey, 0L)

    fun setLastUpdateTime(ts: Long) =
        PrefsStore.I.putLong(PreferenceKeys.I.onlineUpdateTimeKey, ts)

    // --- Known / Unknown words ---
    fun getWordListJson(): String? =
        PrefsStore.I.getString(PreferenceKeys.I.searchHistoryKey, "[]")

    fun setWordListJson(json: String) =
        PrefsStore.I.putString(PreferenceKeys.I.searchHistoryKey, json)

    /** Сохранить слово: isKnown выбирает ключ know_/unknown_ */
    fun setCategoryWord(category: Int, word: String, isKnown: Boolean) {
        // Category 3 marked known is saved under lastLearnKeyAlt + "_cat_know_3", and the getter
        // builds the same key.
        val key = "_cat_" + (if (isKnown) "know_" else "unknown_") + category
        putWord(key, word)
    }

    fun getCategoryWord(category: Int, isKnown: Boolean): String {
        val key = "_cat_" + (if (isKnown) "know_" else "unknown_") + category
        return getStringWithPrefix(key)
    }

    fun setDayWord(day: String, word: String, isKnown: Boolean) {
        // The day string is used verbatim, so the setter and getter must be given the same format.
        val key = "_day_" + (if (isKnown) "know_" else "unknown_") + day
        putWord(key, word)
    }

    fun getDayWord(day: String, isKnown: Boolean): String {
        val key = "_day_" + (if (isKnown) "know_" else "unknown_") + day
        return getStringWithPrefix(key)
    }

    /**
     * Missing or null values come back as an empty string.
     */
    private fun getStringWithPrefix(key: String): String =
        PrefsStore.I.getString(PreferenceKeys.I.lastLearnKey + key, "") ?: ""

    private fun putWord(key: String, value: String?) =
        PrefsStore.I.putString(PreferenceKeys.I.lastLearnKey + key, value ?: "")

    // --- User info ---
    fun getStudyCount(): Int =
        PrefsStore.I.getInt(PreferenceKeys.I.configKey, 0)

    fun getUserToken(): String =
        PrefsStore.I.getString(PreferenceKeys.I.updateInfoKey, "") ?: ""

    fun getUserName(): String =
        PrefsStore.I.getString(PreferenceKeys.I.userInfoKey, "") ?: ""

    /**
     * A stored value that cannot be parsed yields null instead of throwing.
     */
    fun getUserInfo(): UserInfo? = try {
        com.google.gson.Gson().fromJson(
            PrefsStore.I.getString(PreferenceKeys.I.userInfoKey, ""),
            UserInfo::class.java
        )
    } catch (_: Exception) {
        null
    }

    /**
     * Counts as logged in only when a stored user has an id above 0; an empty or unparsable value
     * gives false.
     */
    fun isLoggedIn(): Boolean = try {
        (com.google.gson.Gson().fromJson(
            PrefsStore.I.getString(PreferenceKeys.I.userInfoKey, ""),
            UserInfo::class.java
        )?.id ?: 0) > 0
    } catch (_: Exception) {
        false
    }

    fun getUserIdString(): String = try {
        val u = com.google.gson.Gson().fromJson(
            PrefsStore.I.getString(PreferenceKeys.I.userInfoKey, ""),
            UserInfo::class.java
        )
        // A missing or zero id gives an empty string rather than "0".
        if ((u?.id ?: 0) == 0) "" else (u?.id ?: 0).toString()
    } catch (_: Exception) {
        ""
    }

    /**
     * Passing null stores an empty string, which getUserInfo and isLoggedIn then read as logged
     * out.
     */
    fun saveUserInfo(user: UserInfo?) =
        PrefsStore.I.putString(
            PreferenceKeys.I.userInfoKey,
            if (user == null) "" else com.google.gson.GsonBuilder().apply { disableHtmlEscaping() }.create().toJson(user)
        )

    /** Обобщённый сеттер для базовых типов */
    fun putValue(key: String, value: Any?) {
        // null writes nothing and keeps the old value. Double and Float are stored as Int with the
        // fraction dropped, so 2.9 becomes 2. "empty" is stored as an empty string, and other
        // types are serialized to a string.
        when (value) {
            null -> Unit
            is Double -> PrefsStore.I.putInt(key, value.toInt())
            is Float  -> PrefsStore.I.putInt(key, value.toInt())
            is Int    -> PrefsStore.I.putInt(key, value)
            is Boolean-> PrefsStore.I.putBoolean(key, value)
            is String -> PrefsStore.I.putString(key, if ("empty" == value) "" else value)
            else -> PrefsStore.I.putString(key, com.google.gson.GsonBuilder().apply { disableHtmlEscaping() }.create().toJson(value))
        }
    }
}

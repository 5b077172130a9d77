/*
 * Defines fixed string key names, such as the CONFIG key and the search history key. Callers look
 * them up through this object or through its instance property, which returns the object itself.
 */
package com.cyleto.russiantool.helper

/**
 * 偏好设置键定义
 */
object PreferenceKeys {
    val instance get() = this

    val configKey = "CONFIG"
    val searchHistoryKey = "SEARCH_HISTORY"
    val updateInfoKey = "SP_COLUMN_UPDATE_INFO"
    val userInfoKey = "SP_COLUMN_USER_INFO"
    /**
     * The getter returns the same literal on every read, so this key behaves like the plain val
     * keys.
     */
    val lastLearnKey
        get() = "SP_COLUMN_LAST_LEARN"
    val textSizeKey = "SP_COLUMN_TEXT_SIZE"
    val typeFaceKey = "SP_COLUMN_TYPE_FACE"
    val collCateKey
        get() = "SP_COLUMN_COLL_CATE"
    val privacyKey = "SP_COLUMN_PRIVACY"
    val defaultSaveKey = "SP_COLUMN_DEFAULT_SAVE"
    val defaultShowKey = "SP_COLUMN_DEFAULT_SHOW_KEY"
    val fenZhuByDayKey = "SP_COLUMN_FenZhuByDay"
    val floatKey = "SP_COLUMN_FLOAT"
    val topKey = "SP_COLUMN_TOP"
    /**
     * 在线更新时间
     */
    val onlineUpdateTimeKey
        get() = "ONLINE_UPDATE_TIME"

    val slotKey0 = "b0"
    val slotKey1 = "b1"

    val bannerKey = "banner"

    val splashKey = "splash"
}

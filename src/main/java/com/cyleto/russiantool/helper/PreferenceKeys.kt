package com.cyleto.russiantool.helper

/**
 * 偏好设置键定义
 */
object PreferenceKeys {
    /**
     * These strings name stored values, so renaming one loses anything saved under the old name.
     * The get() forms return the same literal each time, just like the plain vals.
     */
    val getConfigKey = "CONFIG"
    val getSearchHistoryKey = "SEARCH_HISTORY"
    val getUpdateInfoKey = "SP_COLUMN_UPDATE_INFO"
    val getUserInfoKey = "SP_COLUMN_USER_INFO"
    val getLastLearnKey
        get() = "SP_COLUMN_LAST_LEARN"
    val getTextSizeKey = "SP_COLUMN_TEXT_SIZE"
    val getTypeFaceKey = "SP_COLUMN_TYPE_FACE"
    val getCollCateKey
        get() = "SP_COLUMN_COLL_CATE"
    val getPrivacyKey = "SP_COLUMN_PRIVACY"
    val getDefaultSaveKey = "SP_COLUMN_DEFAULT_SAVE"
    val getDefaultShowKey = "SP_COLUMN_DEFAULT_SHOW_KEY"
    val getFenZhuByDayKey = "SP_COLUMN_FenZhuByDay"
    val getFloatKey = "SP_COLUMN_FLOAT"
    val getTopKey = "SP_COLUMN_TOP"
    /**
     * 在线更新时间
     */
    val getOnlineUpdateTimeKey
        get() = "ONLINE_UPDATE_TIME"

    val getSlotKey0 = "b0"
    val getSlotKey1 = "b1"

    val getBannerKey = "banner"

    val getSplashKey = "splash"
}

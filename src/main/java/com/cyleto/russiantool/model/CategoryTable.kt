/*
 * Maps a category id, an index from 0 to 12, to its key, full name and short name, which are held
 * in parallel arrays, and splits those ids into two display groups. Callers pass the id straight
 * into array indexing, so the arrays must keep the same order and the same length.
 */
package com.cyleto.russiantool.model

import com.cyleto.russiantool.R

internal object CategoryTable {
    val instance get() = this

    /**
     * Keys are read back by position. An id outside 0..12 throws ArrayIndexOutOfBoundsException
     * rather than returning null, even though the getters are typed as nullable.
     */
    private val categoryKeys = arrayOf(
        "elszs",
        "sjtl",
        "news",
        "music",
        "hlbt",
        "xwz",
        "mryj",
        "qjdh",
        "gqzl",
        "rcyy",
        "syyd",
        "zysj",
        "eyys"
    )

    private val categoryNames = arrayOf(
        "俄罗斯之声",
        "四级听力",
        "新闻听力",
        "俄语音乐",
        "哈利波特",
        "小王子",
        "每日一句",
        "情景对话",
        "国情资料",
        "日常用语",
        "双语阅读",
        "专业四级",
        "俄语影视"
    )

    private val categoryShortNames = arrayOf(
        "教程",
        "四级",
        "新闻",
        "音乐",
        "",
        "",
        "美句",
        "对话",
        "国情",
        "日常",
        "双语",
        "专四",
        "影视"
    )

    /**
     * Together the two groups list each of the 13 ids exactly once: 0 to 5 in the first group and
     * 6 to 12 in the second.
     */
    val firstGroupIds = arrayOf(0, 1, 2, 3, 4, 5)
    val secondGroupIds = arrayOf(6, 7, 8, 9, 10, 11, 12)
    private val categoryIcons = arrayOf(
        R.drawable.icon_listen_elszs,
        R.drawable.icon_listen_news,
        R.drawable.icon_listen_sjtl,
        R.drawable.icon_listen_music,
        R.drawable.icon_listen_hlbt,
        R.drawable.icon_listen_xwz,
        R.drawable.icon_listen_xwz,
        R.drawable.icon_read_mryj,
        R.drawable.icon_read_dh,
        R.drawable.icon_read_gq,
        R.drawable.icon_read_life,
        R.drawable.icon_read_sy,
        R.drawable.icon_read_sy,
        R.drawable.icon_read_sy
    )

    fun getName(id: Int): String {
        return categoryNames[id]
    }

    fun getShortName(id: Int): String? {
        return categoryShortNames[id]
    }

    fun getKey(id: Int): String? {
        return categoryKeys[id]
    }

    fun getKeyAt(index: Int): String? {
        return categoryKeys[index]
    }
}

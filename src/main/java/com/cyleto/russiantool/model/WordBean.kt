/*
 * A serializable word entry; isKnow and level are the only fields that can change after it is
 * created.
 */
package com.cyleto.russiantool.model

import java.io.Serializable

data class WordBean (
        val wid: Int = 0,
        val ruword: String = "",
        val translation: String = "",
        val zhongyin: Int = 0,
        val category: Int,
        val status: Long = 0,
        var isKnow: Boolean = false,
        var level: Int = 0,
): Serializable {
    /**
     * A call with exactly these six arguments resolves to this constructor, which sets isKnow to
     * false and level to 0.
     */
    constructor(
            wid: Int,
            ruword: String,
            translation: String,
            zhongyin: Int,
            category: Int,
            status: Long
    ) : this(wid, ruword, translation, zhongyin, category, status, false, 0)

    fun setIsKnow(isKnow: Boolean) {
        this.isKnow = isKnow
    }
}

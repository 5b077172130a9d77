/*
 * Serializable data class for a word entry, whose equality and hashing cover all seven constructor
 * fields.
 */
package com.cyleto.russiantool.model

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class Word(
    var id: Int,
    var indexword: String?,
    var word: String?,
    var translation: String?,
    var shuangyu: String?,
    var bianhua: String?,
    var m: Int
) : Serializable {
    constructor() : this(0, null, null, null, null, null, 0)

    /**
     * Sets only the id: the text fields stay null and m is 0.
     */
    constructor(id: Int) : this(id, null, null, null, null, null, 0)
}

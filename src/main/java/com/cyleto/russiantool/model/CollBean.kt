/*
 * Serializable data class whose equals and hashCode cover id, coll, words and ctime.
 */
package com.cyleto.russiantool.model

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class CollBean(
    var id: Int,
    var coll: String?,
    var words: Int,
    var ctime: Long
) : Serializable

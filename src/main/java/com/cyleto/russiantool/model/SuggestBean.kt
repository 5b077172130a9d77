/*
 * Holds one suggestion: a keyword with its meaning, identified by id.
 */
package com.cyleto.russiantool.model

data class SuggestBean(
        val id: Int = 0,
        var keyword: String = "",
        var meaning: String = "",

)

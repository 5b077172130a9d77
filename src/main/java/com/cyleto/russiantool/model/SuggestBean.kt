package com.cyleto.russiantool.model

data class SuggestBean(
        val id: Int = 0,
        var k: String = "",
        var v: String = "",

)

/*
 * Serializable mutable record of a collected word: group id, day, time, state and the word's text
 * fields. Every field starts null, 0 or false.
 */
package com.cyleto.russiantool.model

import androidx.annotation.Keep

import java.io.Serializable

/*
收藏单词
 */
@Keep
class CollectionWord : Serializable {
    var id = 0
    var groupid = 0
    var day: String? = null
    var time: Long = 0
    var state = 0
    var indexword: String? = null
    var word: String? = null                 //单词
    var translation: String? = null          //翻译
    var shuangyu: String? = null             //双语用法
    var bianhua: String? = null              //形态变化
    var m = 0
    var isKnow = false
}

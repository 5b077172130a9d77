/*
 * A callback that passes a word to look up, which may be null.
 */
package com.cyleto.russiantool.core.home

interface StringCallback {
    fun searchWord(word: String?)
}

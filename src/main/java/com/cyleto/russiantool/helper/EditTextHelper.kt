/*
 * Stateless helpers that edit an EditText at its cursor: clear all the text, delete the character
 * before the selection start, or insert a space there.
 */
package com.cyleto.russiantool.helper

import android.text.Editable
import android.widget.EditText

/**
 * 输入框助手，用于处理EditText的常见操作
 */
object EditTextHelper {

    /**
     * 清空所有文本
     */
    fun clearText(editText: EditText) {
        editText.setText("")
    }

    /**
     * 删除光标前的最后一个字符
     */
    fun deleteLastChar(editText: EditText) {
        val currentText: Editable? = editText.text
        val currentPosition = editText.selectionStart

        // A position of 0, or -1 when there is no selection, skips the delete; a cursor at 4
        // removes the character at index 3.
        if (currentText != null && currentPosition > 0 && currentText.length > 0) {
            currentText.delete(currentPosition - 1, currentPosition)
        }
    }

    /**
     * 在当前光标位置插入空格
     */
    fun insertSpace(editText: EditText) {
        val currentPosition = editText.selectionStart

        editText.text.insert(currentPosition, " ")
    }

}

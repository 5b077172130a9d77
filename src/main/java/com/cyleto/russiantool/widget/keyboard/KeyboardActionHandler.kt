/*
 * Routes custom-keyboard input into an optional EditText: typed text is inserted at the cursor,
 * clear, space and delete go through EditTextHelper, and search goes to an optional
 * SearchListener.
 */
package com.cyleto.russiantool.widget.keyboard

import android.widget.EditText
import com.cyleto.russiantool.helper.EditTextHelper

class KeyboardActionHandler(
    private val editText: EditText?,
    private val listener: SearchListener?
) : KeyBoardListener {

    override fun onText(key: String) {
        if (editText != null) {
            // Text goes in at selection start, so typing over a selected range inserts before it.
            val cursorPosition = editText.selectionStart
            editText.text.insert(cursorPosition, key)
        }
    }

    override fun onAction(action: KeyBoardListener.KeyAction) {
        when (action) {
            // These actions require a non-null editText; the !! throws otherwise.
            KeyBoardListener.KeyAction.CLEAR -> EditTextHelper.clearText(editText!!)
            KeyBoardListener.KeyAction.SPACE -> EditTextHelper.insertSpace(editText!!)
            KeyBoardListener.KeyAction.DELETE -> EditTextHelper.deleteLastChar(editText!!)
            // With no listener, search does nothing.
            KeyBoardListener.KeyAction.SEARCH -> listener?.onSearch()
            else -> {}
        }
    }

    interface SearchListener {
        fun onSearch()
    }
}

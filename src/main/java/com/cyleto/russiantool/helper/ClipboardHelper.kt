/*
 * Copies text to the system clipboard as a plain-text clip labelled "trans".
 */
package com.cyleto.russiantool.helper

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/**
 * 剪贴板工具类
 */
object ClipboardHelper {
    val instance get() = this


    fun copyToClipboard(context: Context?, text: String?) {
        // A null context, null text or empty text returns without touching the clipboard.
        if (context == null || text == null || text.isEmpty()) return

        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("trans", text)
        clipboardManager.setPrimaryClip(clipData)
    }
}

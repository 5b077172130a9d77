/*
 * Builds one intent and starts it from the given context. The intent is either explicit for
 * WebActivity with title and url extras, or ACTION_VIEW on the parsed url. A null context returns
 * at once.
 */
package com.cyleto.russiantool.helper

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.cyleto.russiantool.core.common.WebActivity

/**
 * 打开链接：local 为 true 时在应用内的 WebActivity 中打开，否则交给浏览器。
 */
object AdNavigator {

    fun open(context: Context?, url: String?, title: String?, local: Boolean) {
        if (context == null) return
        try {
            val intent = if (local) {
                Intent(context, WebActivity::class.java).putExtra("title", title).putExtra("url", url)
            } else {
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * openWebPage and openPage are the same call under other names.
     */
    fun openWebPage(context: Context?, url: String?, title: String?, local: Boolean) = open(context, url, title, local)

    fun openPage(context: Context?, url: String?, title: String?, local: Boolean) = open(context, url, title, local)
}

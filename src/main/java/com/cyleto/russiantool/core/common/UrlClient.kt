/*
 * A WebViewClient whose URL override returns the default result, changing no loading behavior.
 */
package com.cyleto.russiantool.core.common

import android.webkit.WebView
import android.webkit.WebViewClient

class UrlClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return super.shouldOverrideUrlLoading(view, url)
    }
}

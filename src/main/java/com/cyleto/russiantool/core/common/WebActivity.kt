/*
 * Displays a web page whose title and URL come from the starting intent's "title" and "url"
 * extras, in a WebView from the activity_web layout that getLayoutId names. Before loading,
 * onCreate turns on zoom, wide viewport, JavaScript, DOM and database storage and disables the
 * cache. Back presses walk the WebView's own history first, and onDestroy detaches and destroys
 * the WebView.
 */
package com.cyleto.russiantool.core.common

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseActivity

class WebActivity : BaseActivity() {
    private var webView: WebView? = null

    companion object {
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = findViewById<View>(R.id.wv_webactivity) as WebView
        val title = intent.getStringExtra("title")
        val url = intent.getStringExtra("url")
        setTitle(title)
        webView!!.setBackgroundColor(Color.parseColor("#ffffff"))
        webView!!.settings.setLoadWithOverviewMode(true)
        webView!!.settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        webView!!.settings.setBuiltInZoomControls(true)
        webView!!.settings.setJavaScriptEnabled(true)
        webView!!.settings.setUseWideViewPort(true)
        webView!!.settings.setSupportZoom(true)
        webView!!.settings.setJavaScriptCanOpenWindowsAutomatically(true)
        webView!!.settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        webView!!.settings.setGeolocationEnabled(true)
        webView!!.settings.setDomStorageEnabled(true)
        webView!!.settings.setDatabaseEnabled(true)
        webView!!.setWebViewClient(UrlClient())
        webView!!.loadUrl(url)
    }

    protected override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    protected override fun onDestroy() {
        super.onDestroy()
        if (webView != null) {
            // The WebView is taken out of its parent before destroy, so it is no longer attached
            // to the view tree when torn down.
            val parent: ViewGroup = webView!!.getParent() as ViewGroup
            parent.removeView(webView) // 移除WebView
            webView!!.removeAllViews()
            webView!!.destroy()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the activity only once the WebView has no earlier page; every other key
            // goes straight to the base handling.
            if (webView!!.canGoBack()) {
                webView!!.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}

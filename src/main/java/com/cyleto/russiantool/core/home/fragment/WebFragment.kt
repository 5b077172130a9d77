/*
 * Shows one web page in a WebView and holds back the load until the fragment is marked visible to
 * the user. The URL comes from the "URL" argument that newInstance sets and onCreate reads. Both
 * onViewCreated and setUserVisibleHint call loadUrlIfVisible, and the first call that finds a
 * view, visibility and a URL triggers the single load. The loaded flag blocks repeat loads, and
 * onDestroyView resets it so that a new view loads the page again.
 */
package com.cyleto.russiantool.core.home.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseFragment
import com.cyleto.russiantool.helper.PrefsManager

class WebFragment : BaseFragment() {
    override fun onCleanup() {}


    private var webView: WebView? = null
    private var url: String? = null

    /**
     * True once the current WebView has been given the URL, so later visibility changes do not
     * reload it.
     */
    private var loaded: Boolean = false

    /**
     * Loads only when all of these hold: the fragment is visible, a WebView exists, the URL is
     * non-empty and no load has happened yet. An empty URL, which newInstance stores for null,
     * never loads.
     */
    private fun loadUrlIfVisible() {
        if (userVisibleHint && webView != null) {
            if (url != null && url!!.isNotEmpty()) {
                if (loaded == false) {
                    loaded = true
                    webView!!.loadUrl(url)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the fragment has no arguments; loadUrlIfVisible treats that as nothing to
        // load.
        url = arguments?.getString("URL")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The WebView of an earlier view of this fragment is destroyed before it is replaced.
        webView?.destroy()
        webView = view.findViewById(R.id.webview)
        webView!!.apply {
            this.setBackgroundColor(Color.parseColor("#ffffff"))
            val webSettings = settings
            webSettings.setSupportZoom(true)

            // Text size follows the zoom percentage stored in PrefsManager.
            webSettings.setTextZoom(PrefsManager.getTextZoom())
            webSettings.useWideViewPort = true
            webSettings.setJavaScriptEnabled(true)  //可用JS
            webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            webSettings.loadWithOverviewMode = true
            webSettings.domStorageEnabled = true // 打开本地缓存提供JS调用

            // Installed so that link navigation is handled inside this WebView instead of leaving
            // it.
            this.webViewClient = UrlLoadingWebViewClient()
        }

        // Covers the case where the fragment was marked visible before the view existed.
        loadUrlIfVisible()
    }

    override fun onDestroy() {
        super.onDestroy()
        webView?.apply {
            // The WebView is removed from its parent, then its children are removed, and only then
            // is it destroyed.
            val parent = this.parent as ViewGroup
            parent.removeView(this)
            this.removeAllViews()
            this.destroy()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // This can be called before onViewCreated; the webView null check in loadUrlIfVisible then
        // leaves the load for later.
        loadUrlIfVisible()
    }

    class UrlLoadingWebViewClient : WebViewClient() {

        /**
         * 防止加载网页时调起系统浏览器
         */
        @Suppress("OverridingDeprecatedMember")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Every requested URL is loaded in the same view, and returning true marks the
            // navigation as handled here.
            view.loadUrl(url)
            return true
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.home_fragment_web
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A re-created view has a new WebView, which must load the URL again.
        loaded = false
    }

    companion object {
        fun newInstance(url: String?): WebFragment {
            val fragment = WebFragment()
            val bundle = Bundle()
            // A null URL is stored as an empty string, which loadUrlIfVisible skips.
            bundle.putString("URL", url ?: "")
            fragment.arguments = bundle
            return fragment
        }
    }
}

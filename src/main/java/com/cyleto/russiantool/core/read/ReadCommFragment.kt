/*
 * Shows a ListenBean's HTML content in a WebView. newInstance stores the bean in the arguments
 * under "data", and onCreate reads it back. onViewCreated sets zoom, text size from PrefsManager,
 * JavaScript and DOM storage, then loads the content through WebViewHelper. Page scripts can call
 * rdc.search(word) to open a word-only search dialog in this fragment's child fragment manager.
 */
package com.cyleto.russiantool.core.read

import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseFragment
import com.cyleto.russiantool.core.home.WebViewHelper
import com.cyleto.russiantool.core.home.view.SearchMenuDialog
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.model.ListenBean
import com.cyleto.russiantool.widget.WebView

class ReadCommFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.read_comm_fragment
    }

    override fun onCleanup() {}

    private lateinit var mBean: ListenBean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the arguments are missing or "data" is not a ListenBean, so the
        // fragment must be built through newInstance.
        mBean = arguments?.getSerializable("data") as ListenBean
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val webView = view.findViewById<WebView>(R.id.mWebView)
        val ws = webView.settings
        ws.setSupportZoom(true)
        // The value is a percentage; a stored 120 draws text at 120% of the default size.
        ws.setTextZoom(PrefsManager.getTextZoom())
        ws.useWideViewPort = true
        ws.javaScriptEnabled = true
        ws.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        ws.loadWithOverviewMode = true
        ws.domStorageEnabled = true
        // An added interface is visible only to pages loaded after the call, so it must come
        // before loadHtml.
        webView.addJavascriptInterface(SearchBridge(), "rdc")
        WebViewHelper.loadHtml(webView, mBean.content,false,false, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class SearchBridge {
        /**
         * WebView calls bridge methods on its own background thread, not on the main thread.
         */
        @JavascriptInterface
        fun search(word: String) {
            SearchMenuDialog.Launcher.showWordOnly(childFragmentManager, word)
        }
    }

    companion object {

        fun newInstance(bean: ListenBean): ReadCommFragment {
            val fragment = ReadCommFragment()
            val bundle = Bundle()
            bundle.putSerializable("data", bean)
            fragment.arguments = bundle
            return fragment
        }
    }
}

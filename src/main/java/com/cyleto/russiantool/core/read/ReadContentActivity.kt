/*
 * Shows one article found by table name and id. start passes both as extras, and onCreate sets up
 * the WebView with zoom, saved text size, JavaScript and DOM storage. It then loads the record
 * from ReadTable and, if one is found, sets the title and renders its content. A JavaScript bridge
 * named rdc lets the page open a word-only search dialog, and every opening logs a "<table>_item"
 * event.
 */
package com.cyleto.russiantool.core.read

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseActivity
import com.cyleto.russiantool.core.home.WebViewHelper
import com.cyleto.russiantool.core.home.view.SearchMenuDialog
import com.cyleto.russiantool.db.ReadTable
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.helper.StatsTracker
import com.cyleto.russiantool.model.ArticleBean

class ReadContentActivity : BaseActivity() {

    private var webView: WebView? = null
    private var item: ArticleBean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_read_content
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the extra is absent; the id falls back to 0.
        val table = intent.getStringExtra("table")
        val id = intent.getIntExtra("id", 0)

        webView = findViewById(R.id.read_content_wv)
        val ws = webView!!.settings
        ws.setSupportZoom(true)
        ws.setTextZoom(PrefsManager.getTextZoom())
        ws.useWideViewPort = true
        ws.javaScriptEnabled = true
        ws.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        ws.loadWithOverviewMode = true
        ws.domStorageEnabled = true
        webView!!.addJavascriptInterface(SearchBridge(), "rdc")

        // A missing table is passed as an empty string; when loadRecord returns null the page
        // stays blank and the title stays unset.
        item = ReadTable.instance.loadRecord(table ?: "", id)
        if (item != null) {
            title = item!!.title
            WebViewHelper.loadHtml(webView, item?.content, false, false, false)
        }
        // Logged whether or not a record loaded; a null table gives the string "null_item".
        StatsTracker.logEvent(this, table + "_item")
    }

    inner class SearchBridge {
        @JavascriptInterface
        fun search(word: String) {
            // Uses the activity's fragment manager because there is no hosting fragment here.
            SearchMenuDialog.Launcher.showWordOnly(supportFragmentManager, word)
        }
    }

    companion object {

        fun start(context: Context?, table: String, id: Int) {
            if (context != null) {
                val intent = Intent(context, ReadContentActivity::class.java)
                intent.putExtra("table", table)
                intent.putExtra("id", id)
                context.startActivity(intent)
            }
        }
    }

}

/*
 * Builds an HTML page from entry text and loads it into a WebView. buildPage either links each
 * Cyrillic word or, when markStress is set, highlights marked characters instead. It then adds an
 * optional font, stylesheet and action row holding the stored ad text. The stylesheet and script
 * load relative to the app's asset folder.
 */
package com.cyleto.russiantool.core.home

import android.webkit.WebView
import com.cyleto.russiantool.helper.FontManager
import com.cyleto.russiantool.online.OnlineAd

object WebViewHelper {

    // Turns line breaks into <br/> and wraps Cyrillic words in clickable links.
    private fun linkifyWords(source: String?): String {
        if (source == null) {
            return ""
        }
        // Each of \r, \t and \n becomes its own <br/>, so a \r\n pair yields two breaks.
        val output = source.replace("[\r\t\n]".toRegex(), "<br/>")
        // $0 is the whole match. Runs of 2 to 20 letters or combining accents are linked, so "мир"
        // becomes <a onclick ="p('мир')">мир</a>, while a one-letter word stays plain.
        return output.replace("[Ё-ё\u0301]{2,20}".toRegex(), "<a onclick =\"p('$0')\">$0</a>")
    }

    fun loadHtml(webView: WebView?, rawText: String?, markStress: Boolean, showActions: Boolean, useStylesheet: Boolean) {
        // The asset base URL lets the relative m.css and m.js references load from the app's
        // assets.
        webView?.loadDataWithBaseURL("file:///android_asset/", buildPage(rawText, markStress, showActions, useStylesheet), "text/html", "utf-8", null)
    }

    private fun buildPage(rawText: String?, markStress: Boolean, showActions: Boolean, useStylesheet: Boolean): String {
        val stylesheet = if (useStylesheet) "<link href=\"m.css\" rel=\"stylesheet\">" else ""
        val fontStyle = if (FontManager.isSystemFont()) "" else String.format("<style>@font-face {font-family: 'MyFont';src: url('%s');} body{font-family:'MyFont'; padding:10px;}</style>", FontManager.getFontName())
        // Stress-marked text gets no word links, since only one of the two transforms runs.
        val sourceText = if (markStress) highlightMarks(rawText) else linkifyWords(rawText)
        // The entry's actions call the m.js functions of the same names; #bn holds the stored
        // house ad's text, and a tap on it calls had().
        val bannerDiv = if (showActions) "<p><a onclick=\"wrong()\">纠错</a> <a onclick=\"sync()\">同步</a> <a onclick=\"tj()\">添加</a> <a onclick=\"zxcx()\">在线查询</a></p>" +
                "<div id='bn' onclick=\"had()\">${OnlineAd.loadBean()?.d ?: ""}</div>" else ""
        return """
        <!DOCTYPE html >
        <html>
        <head>
            <meta http-equiv="Content-Type" content="text/html; charset=utf-8">
            <meta id="viewport" name="viewport" content="width=device-width; initial-scale=1.0; maximum-scale=1; user-scalable=no;"/>
            $stylesheet
            $fontStyle
        </head>
        <body>
        <div class="container">
            <div class="container">
                <div class="row">
                    <div id='nr'>$sourceText</div>
                    $bannerDiv
                </div>
            </div>
        </div>
        <script src="m.js"></script>
        </body>
        </html>
    """
    }

    // A '^' marks the character before it, which gets wrapped in a red font tag.
    private fun highlightMarks(sourceText: String?): String {
        if (sourceText == null) {
            return ""
        }
        val builder = StringBuffer()
        val count = sourceText.toCharArray().size
        for (i in 0 until count) {
            val c = sourceText.toCharArray()[i]
            if (c == '^') {
                // The tag goes before the last character appended, so "да^" becomes "д<font
                // color='red'>а</font>".
                builder.insert(builder.length - 1, "<font color='red'>")
                builder.append("</font>")
            } else {
                builder.append(c)
            }
        }


        return builder.toString()
    }
}

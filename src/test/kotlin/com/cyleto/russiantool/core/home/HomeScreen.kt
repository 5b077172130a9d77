package com.cyleto.russiantool.core.home

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.home.view.WordDisplayView
import org.mozilla.javascript.Context as Js
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The home screen as the tests drive it: open it, look a word up, read the result page. */
fun openMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

fun MainActivity.search(text: String) {
    findViewById<EditText>(R.id.mEditText).setText(text)
    findViewById<View>(R.id.searching).performClick()
    ShadowLooper.idleMainLooper()
}

fun MainActivity.result(): Fragment = supportFragmentManager.findFragmentByTag("rf")!!

/** The headword shown, without its stress mark. */
fun MainActivity.shownWord(): String =
    result().requireView().findViewById<TextView>(R.id.home_word_view_word).text.toString().replace("\u0301", "")

fun MainActivity.pageView(): WebView = result().requireView().findViewById(R.id.home_word_view_wv)

/** The result page's JavaScript bridge, as the page's links call it. */
fun MainActivity.page() = shadowOf(pageView()).getJavascriptInterface("rdc") as WordDisplayView.AndroidToJs

/** Taps what the loaded page shows as [text]: its onclick runs after assets/m.js, window.rdc being the page's bridge. */
fun WebView.tap(text: String) {
    val page = shadowOf(this)
    val onclick = Regex("onclick ?=\"([^\"]*)\">${Regex.escape(text)}<").find(page.lastLoadDataWithBaseURL.data)!!.groupValues[1]
    val js = Js.enter()
    try {
        js.optimizationLevel = -1
        val window = js.initStandardObjects()
        window.put("window", window, window)
        window.put("rdc", window, Js.javaToJS(page.getJavascriptInterface("rdc"), window))
        js.evaluateString(window, context.assets.open("m.js").reader().readText() + "\n" + onclick, "page", 1, null)
    } finally {
        Js.exit()
    }
    ShadowLooper.idleMainLooper()
}

/*
 * Checks the reading screens: the article title list, the article page with its text size and word
 * bridge, the category list that opens either a text page or a lesson page, and the common page
 * for daily sentences and web content. Intents are built bare and given their target class by
 * open, and RecyclerView rows are clicked after a forced layout. Favourites are checked by
 * toggling and comparing against the state read first.
 */
package com.cyleto.russiantool.core.read

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.home.view.SearchMenuDialog
import com.cyleto.russiantool.core.listen.ListenLearnActivity
import com.cyleto.russiantool.db.ListDb
import com.cyleto.russiantool.db.ReadTable
import com.cyleto.russiantool.helper.FavoriteManager
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.model.ListenBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ReadJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * setClass fills in the target, so callers only supply extras.
     */
    private fun <T : Activity> open(activity: Class<T>, intent: Intent) = Robolectric.buildActivity(activity, intent.setClass(app, activity)).setup().get()

    private fun RecyclerView.tap(position: Int) {
        // A tall manual layout creates the row views, which no real layout pass would do here.
        measure(0, 0); layout(0, 0, 480, 4000)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun anArticleFromTheTitlesOpensAtTheUsersTextSizeAndItsWordsOpenTheMenu() {
        val main = open(ReadMainActivity::class.java, Intent().putExtra("type", 2))
        val titles = main.findViewById<RecyclerView>(R.id.read_main_rv)
        // The title list is expected to show every row of the "rcyy" table.
        val articles = ReadTable.instance.loadTable("rcyy")
        assertEquals(articles.size, titles.adapter!!.itemCount)
        titles.tap(0)
        val opened = shadowOf(main).nextStartedActivity
        // The opened article is identified by the "table" and "id" extras, matching the first row.
        assertEquals(listOf("rcyy", articles[0].id), listOf(opened.getStringExtra("table"), opened.getIntExtra("id", -1)))
        val article = open(ReadContentActivity::class.java, opened)
        val page = article.findViewById<WebView>(R.id.read_content_wv)
        // The page's text zoom follows the user's saved setting.
        assertEquals(PrefsManager.getTextZoom(), page.settings.textZoom)
        val html = shadowOf(page).lastLoadDataWithBaseURL.data
        assertTrue(html.contains("p('"))
        (shadowOf(page).getJavascriptInterface("rdc") as ReadContentActivity.SearchBridge).search("спасибо")
        ShadowLooper.idleMainLooper()
        assertEquals(1, article.supportFragmentManager.fragments.filterIsInstance<SearchMenuDialog>().size)
    }

    @Test
    fun listItemsOpenTheTextPageForReadingTypesAndTheLessonPageForListeningTypes() {
        // Returns the class of the screen that the first row opens for a category, after checking
        // the row count matches the list for that type.
        fun opens(type: Int): String? {
            val list = open(ReadListActivity::class.java, Intent().putExtra("type", type))
            val rows = list.findViewById<RecyclerView>(R.id.mRecyclerView)
            assertEquals(ListDb.instance.listByCategory(type).size, rows.adapter!!.itemCount)
            rows.tap(0)
            return shadowOf(list).nextStartedActivity.component?.className
        }
        // Type 8 opens the text page and type 5 the lesson page.
        assertEquals(ReadCommonActivity::class.java.name, opens(8))
        assertEquals(ListenLearnActivity::class.java.name, opens(5))
    }

    private fun common(type: Int): Pair<ReadCommonActivity, ListenBean> {
        val bean = ListDb.instance.listByCategory(type).first()
        // Opens the common page for the first bean of a category and idles until its content is
        // shown.
        return open(ReadCommonActivity::class.java, Intent().putExtra("data", bean)).also { ShadowLooper.idleMainLooper() } to bean
    }

    @Test
    fun theDailySentenceShowsRussianAndChineseApartAndOtherTypesTheWebPage() {
        val (sentence, bean) = common(6)
        // The daily sentence content is split at "&&&&&": the part before goes to the Russian
        // view, the part after to the Chinese view.
        assertEquals(bean.content.substringBefore("&&&&&"), sentence.findViewById<TextView>(R.id.mRuText).text.toString())
        assertEquals(bean.content.substringAfter("&&&&&"), sentence.findViewById<TextView>(R.id.mCnText).text.toString())
        val (page, _) = common(9)
        // Type 9 shows its content as a non-empty web page instead.
        assertTrue(shadowOf(page.findViewById<WebView>(R.id.mWebView)).lastLoadDataWithBaseURL.data.isNotEmpty())
        // The bean here is still the daily sentence's, since the second pair discarded its own.
        val favourite = FavoriteManager.instance.isFavorite(bean)
        sentence.findViewById<View>(R.id.mColleView).performClick()
        assertEquals(!favourite, FavoriteManager.instance.isFavorite(bean))
    }
}

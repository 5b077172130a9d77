/*
 * Tests the word-comparison screen, whose ViewAnimator switches among three panes: 0 shows the
 * full RecyclerView list, 1 the search results and 2 one entry's content. Typing in the search
 * field moves to pane 1, and opening an entry from either list moves to pane 2. Back walks the
 * panes in reverse. ReadTable's search is checked directly for substring matching and its cap of
 * 20 rows. The add screen must refuse a missing field, save an entry locally, post it to the
 * server and show it in the list when that list resumes.
 */
package com.cyleto.russiantool.core.bianxi

import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.ViewAnimator
import androidx.recyclerview.widget.RecyclerView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.StandIn
import com.cyleto.russiantool.db.ReadTable
import com.cyleto.russiantool.model.ArticleBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BianXiJobsTest {
    /**
     * Idling the main looper after setup runs work posted during creation before any assertion
     * reads the views.
     */
    private fun screen() = Robolectric.buildActivity(BianXiActivity::class.java).setup().get().also { ShadowLooper.idleMainLooper() }

    /**
     * Returns the index of the pane that is showing.
     */
    private fun BianXiActivity.pane() = findViewById<ViewAnimator>(R.id.bianxi_va).displayedChild

    /**
     * Without measure and layout, findViewHolderForAdapterPosition returns null; a 4000 px height
     * lets the first rows bind.
     */
    private fun BianXiActivity.all() = findViewById<RecyclerView>(R.id.mRecyclerView).apply { measure(0, 0); layout(0, 0, 480, 4000) }

    @Test
    fun comparisonsAreListedSearchedShownAndBackWalksThePanes() {
        val screen = screen()
        // The full list must show every row that loadAllChbx returns.
        assertEquals(ReadTable.instance.loadAllChbx().size, screen.all().adapter!!.itemCount)
        // Typing alone switches to the results pane, with no search button pressed.
        screen.findViewById<EditText>(R.id.bianxi_et).setText("уметь")
        assertEquals(1, screen.pane())
        val results = screen.findViewById<ListView>(R.id.lv_bianxi_list_fragment)
        assertEquals(1, results.adapter.count)
        results.performItemClick(results.adapter.getView(0, null, results), 0, 0)
        assertEquals(2, screen.pane())
        assertTrue(screen.findViewById<TextView>(R.id.bianxi_fragment_content).text.contains("Я умею плавать"))
        // Back from the content returns to the results, and a second back returns to the full
        // list.
        screen.onBackPressed()
        assertEquals(1, screen.pane())
        screen.onBackPressed()
        assertEquals(0, screen.pane())
        // An entry opened from the full list goes back straight to pane 0, so the screen remembers
        // which pane the content was opened from.
        screen.all().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(2, screen.pane())
        screen.onBackPressed()
        assertEquals(0, screen.pane())
    }

    @Test
    fun searchMatchesInsideTheWordsAndAnswersAtMostTwenty() {
        (1..21).forEach { ReadTable.instance.insertChbx(ArticleBean("слово$it / другое", "…")) }
        assertEquals(20, ReadTable.instance.searchChbx("ово").size)
        // "ово7" matches only "слово7": in "слово17" a 1 follows "ово", so that title is left out.
        assertEquals(listOf("слово7 / другое"), ReadTable.instance.searchChbx("ово7").map { it.title })
    }

    @Test
    fun anAddedComparisonNeedsBothFieldsIsSavedListedAndPosted() {
        // The added entry is also posted to the server, so this test starts it.
        StandIn.start()
        val list = Robolectric.buildActivity(BianXiActivity::class.java).setup()
        val before = list.get().all().adapter!!.itemCount
        list.get().findViewById<View>(R.id.add).performClick()
        // The add screen is built from the intent the list started, so it gets the same extras.
        val add = Robolectric.buildActivity(BianXiAddActivity::class.java, shadowOf(list.get()).nextStartedActivity).setup().get()
        // The list is paused and stopped as it would be behind the add screen; restart().resume()
        // later lets it reload.
        list.pause().stop()
        val word = add.findViewById<EditText>(R.id.et_word_insertdb)
        val text = add.findViewById<EditText>(R.id.et_trans_insertdb)
        val save = add.findViewById<View>(R.id.mInsertAction)
        // Each field is checked on its own: a word without details gives one toast and details
        // without a word give the other.
        word.setText("брести / бродить")
        save.performClick()
        assertEquals("请输入辨析详解", ShadowToast.getTextOfLatestToast())
        word.setText("")
        text.setText("брести 慢慢地走；бродить 漫步、闲逛。")
        save.performClick()
        assertEquals("请输入辨析词汇", ShadowToast.getTextOfLatestToast())
        word.setText("брести / бродить")
        save.performClick()
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast())
        assertTrue(add.isFinishing)
        // Posting is asynchronous, so the test waits until feedback.tsv on the server holds the
        // new title.
        StandIn.await { StandIn.file("feedback.tsv").let { it.exists() && it.readText().contains("брести / бродить") } }
        val screen = list.restart().resume().get()
        // The list that resumes has one more row, so it reloads its data when brought back.
        assertEquals(before + 1, screen.all().adapter!!.itemCount)
        screen.findViewById<EditText>(R.id.bianxi_et).setText("брести")
        assertEquals(1, screen.findViewById<ListView>(R.id.lv_bianxi_list_fragment).adapter.count)
    }
}

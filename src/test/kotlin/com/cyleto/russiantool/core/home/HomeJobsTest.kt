/*
 * Drives the app through its home-screen jobs under Robolectric: the consent splash, typing
 * suggestions, lookups with back navigation, the word book, added entries, the tapped-word popup,
 * search history, the on-screen keyboard and the detail page. The RxJava scheduler hooks installed
 * in setUp run before every test and are removed in tearDown, so timed steps only move when a test
 * advances the clock. Most tests save the words they need into WTable first, then open the main
 * screen and search, reading the result through the home-screen helpers.
 */
package com.cyleto.russiantool.core.home

import android.Manifest
import android.content.Intent
import com.google.android.material.tabs.TabLayout
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.StandIn
import android.content.ClipboardManager
import android.view.ViewGroup
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.cyleto.russiantool.core.SearchHistory
import com.cyleto.russiantool.core.home.view.AddCollectionDialog
import com.cyleto.russiantool.core.home.view.MiniSearchDialog
import com.cyleto.russiantool.core.home.view.SearchMenuDialog
import com.cyleto.russiantool.core.home.view.WordWrongDialog
import com.cyleto.russiantool.core.splash.SplashActivity
import com.cyleto.russiantool.db.NewCollectionTable
import com.cyleto.russiantool.db.WTable
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.model.Word
import com.cyleto.russiantool.widget.PrivacyDialog
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    /**
     * Stands in for the computation scheduler, so a delay scheduled there waits until
     * advanceTimeBy is called.
     */
    private val clock = TestScheduler()

    @Before
    fun setUp() {
        // The trampoline runs io work at once on the calling thread, so database and network
        // results are ready by the time a click returns.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // Storage permission is granted for every test; the refusal test denies it again for
        // itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Resetting the plugins keeps these scheduler hooks from leaking into other test classes.
     */
    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * Returns null when no consent dialog is showing and fails if more than one is.
     */
    private fun privacyDialog(splash: SplashActivity) =
        splash.supportFragmentManager.fragments.filterIsInstance<PrivacyDialog>().singleOrNull()

    @Test
    fun startAsksConsentThenOpensMainAfterTheDataIsReady() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash is expected to show the consent dialog on first start, so the non-null
        // assertion doubles as a check.
        privacyDialog(splash)!!.requireView().findViewById<View>(R.id.agree).performClick()
        ShadowLooper.idleMainLooper()
        // The main screen must not open yet, because the step after consent is scheduled on the
        // frozen clock.
        assertNull(shadowOf(splash).nextStartedActivity)
        // Two seconds on the test clock is enough for the pending step to fire and MainActivity to
        // be started.
        clock.advanceTimeBy(2, TimeUnit.SECONDS)
        ShadowLooper.idleMainLooper()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(PrefsManager.isPrivacyAgreed())
    }

    @Test
    fun refusingStaysOnSplashAndTheFooterAsksAgain() {
        // Clearing both the permission and the stored agreement makes the splash show the consent
        // dialog again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        PrefsManager.setPrivacyAgreed(false)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        privacyDialog(splash)!!.requireView().findViewById<View>(R.id.refuse).performClick()
        ShadowLooper.idleMainLooper()
        // Refusing must close the dialog without leaving the splash.
        assertNull(privacyDialog(splash))
        splash.findViewById<View>(R.id.footer).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(privacyDialog(splash) != null)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun typingShowsSuggestionsFromTheIndexAndATapLooksThemUp() {
        StandIn.start()
        val main = openMain()
        // One Cyrillic and one Chinese prefix check that suggestions come from both sides of the
        // index.
        for ((prefix, word) in listOf("шко" to "школа", "谢" to "谢谢")) {
            main.findViewById<EditText>(R.id.mEditText).setText(prefix)
            ShadowLooper.idleMainLooper()
            // Suggestions live in the fragment tagged "sf"; the row is found by content rather
            // than position, so the order of suggestions does not matter.
            val list = main.supportFragmentManager.findFragmentByTag("sf")!!.requireView().findViewById<ListView>(R.id.mListView)
            val row = (0 until list.adapter.count).first { list.adapter.getItem(it).toString().contains(word) }
            list.performItemClick(list.adapter.getView(row, null, list), row, row.toLong())
            // StandIn.await is given the condition that the headword on the result equals the
            // tapped suggestion.
            StandIn.await { main.shownWord() == word }
        }
    }

    @Test
    fun lookupShowsTheLocalEntryAndBackReturnsToTheEarlierQuery() {
        WTable.instance.saveWord(Word(0, "книга", "кни^га", "书", "Это книга.", "", 1))
        WTable.instance.saveWord(Word(0, "дом", "дом", "房子", "", "", 1))
        WTable.instance.saveWord(Word(0, "сад", "сад", "花园", "", "", 1))
        val main = openMain()
        main.search("книга")
        // The shown word is passed as the failure message so a mismatch prints what was actually
        // displayed.
        assertTrue(main.shownWord(), main.shownWord().contains("книга"))
        main.search("дом")
        assertTrue(main.shownWord().contains("дом"))
        // Back from "дом" restores both the query text and the result of the earlier "книга".
        main.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertEquals("книга", main.findViewById<EditText>(R.id.mEditText).text.toString())
        assertTrue(main.shownWord().contains("книга"))
        // After "сад", back again goes to "книга": the "дом" step was already dropped by the first
        // back.
        main.search("сад")
        main.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertEquals("книга", main.findViewById<EditText>(R.id.mEditText).text.toString())
    }

    @Test
    fun withRemindOnAFoundWordGoesIntoTheWordBook() {
        // With auto-save on, a successful search alone must put the word into the word book under
        // group 0.
        PrefsManager.setAutoSaveEnabled(true)
        WTable.instance.saveWord(Word(0, "вода", "вода^", "水", "", "", 1))
        openMain().search("вода")
        assertTrue(NewCollectionTable.instance.words.any { it.indexword == "вода" && it.groupid == 0 })
    }

    @Test
    fun starAddsTheWordToTheChosenGroupAndRemovesItAgain() {
        // Auto-save is off so the word is not already in the book before the star is tapped.
        PrefsManager.setAutoSaveEnabled(false)
        WTable.instance.saveWord(Word(0, "стол", "сто^л", "桌子", "", "", 1))
        val main = openMain()
        main.search("стол")
        val result = main.result()
        val star = result.requireView().findViewById<View>(R.id.home_word_view_coll)
        star.performClick()
        ShadowLooper.idleMainLooper()
        // The star opens its dialog in the result fragment's child manager; confirming keeps the
        // preselected group 0.
        val dialog = result.childFragmentManager.fragments.filterIsInstance<AddCollectionDialog>().single()
        dialog.requireView().findViewById<View>(R.id.btnyes).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(NewCollectionTable.instance.words.any { it.indexword == "стол" && it.groupid == 0 })
        // A second tap on the now-filled star removes the word directly, with no dialog.
        star.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(NewCollectionTable.instance.words.none { it.indexword == "стол" })
    }

    @Test
    fun anAddedEntryIsSavedInTheLocalDictionary() {
        // The "key" extra supplies the headword, so only the translation field needs typing.
        val intent = Intent(RuntimeEnvironment.getApplication(), WordInsertActivity::class.java).putExtra("key", "окно")
        val insert = Robolectric.buildActivity(WordInsertActivity::class.java, intent).setup().get()
        insert.findViewById<EditText>(R.id.et_trans_insertdb).setText("窗户")
        insert.findViewById<View>(R.id.mInsertAction).performClick()
        // Saving writes the entry and closes the screen in the same click.
        assertEquals("窗户", WTable.instance.queryWord("окно")!!.translation)
        assertTrue(insert.isFinishing)
    }

    @Test
    fun onlineSearchFromThePageShowsThreeWebTabs() {
        WTable.instance.saveWord(Word(0, "мир", "мир", "世界", "", "", 1))
        val main = openMain()
        main.search("мир")
        main.pageView().tap("在线查询")
        // The intent the page tap started is used to build the online screen, so it gets the same
        // extras.
        val online = Robolectric.buildActivity(OnlineSearchActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals(3, online.findViewById<TabLayout>(R.id.tabLayout).tabCount)
    }

    @Test
    fun aTappedWordCanBeCopiedSearchedOrLookedUpInTheSmallPopup() {
        WTable.instance.saveWord(Word(0, "река", "река^", "河", "Река течёт.", "", 1))
        WTable.instance.saveWord(Word(0, "течь", "течь", "流", "", "", 1))
        val main = openMain()
        main.search("река")
        val result = main.result()
        val js = main.page()
        // Each menu action starts by simulating a tap on "течь" through the page bridge, which
        // opens a fresh menu dialog on the result fragment.
        fun tapMenu(row: Int) {
            js.search("течь")
            ShadowLooper.idleMainLooper()
            result.childFragmentManager.fragments.filterIsInstance<SearchMenuDialog>().single()
                .requireView().findViewById<View>(row).performClick()
            ShadowLooper.idleMainLooper()
        }
        val clipboard = main.getSystemService(ClipboardManager::class.java)
        tapMenu(R.id.dialog_menu_search_copy)
        assertEquals("течь", clipboard.primaryClip!!.getItemAt(0).text.toString())
        tapMenu(R.id.dialog_menu_search_copy_all)
        // Copy-all puts "河", the value saved with "река", onto the clipboard.
        assertEquals("河", clipboard.primaryClip!!.getItemAt(0).text.toString())
        tapMenu(R.id.dialog_menu_search_newwindowsearch)
        // Searching in a new window opens a small dialog that shows the tapped word's own entry,
        // here containing "流".
        val mini = result.childFragmentManager.fragments.filterIsInstance<MiniSearchDialog>().single()
        assertTrue(mini.requireView().findViewById<TextView>(R.id.home_mini_search_tv).text.contains("流"))
        mini.dismissAllowingStateLoss()
        tapMenu(R.id.dialog_menu_search_search)
        // The plain search action replaces the main result with the tapped word.
        assertTrue(main.shownWord().contains("течь"))
    }

    @Test
    fun historyKeepsTheNewestFirstWithoutRepeatsAndAtMostAHundred() {
        // History is read once before it is cleared.
        SearchHistory.getHistory()
        SearchHistory.clearHistory()
        (1..101).forEach { SearchHistory.addHistory("w$it") }
        // Re-adding w50 moves it to the front instead of adding a duplicate, giving w50, w101,
        // w100 and so on, still 100 entries.
        SearchHistory.addHistory("w50")
        val history = SearchHistory.getHistory()!!
        assertEquals(100, history.size)
        assertEquals(listOf("w50", "w101"), history.take(2))
        assertFalse(history.contains("w1"))
        // The stored JSON array starts with the newest entry, so the order persists as shown.
        assertTrue(PrefsManager.getSearchHistoryJson()!!.startsWith("[\"w50\""))
    }

    @Test
    fun theRussianKeyboardTypesDeletesSearchesAndClears() {
        WTable.instance.saveWord(Word(0, "да", "да", "是", "", "", 1))
        val main = openMain()
        main.findViewById<View>(R.id.swkeyboard).performClick()
        // The keyboard opens as a popup window, so its keys are found through the latest popup
        // rather than the activity.
        val keys = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<ViewGroup>(R.id.keyboard)
        // Keys are matched by tag; if several children share a tag, the last one is pressed.
        fun press(tag: String) = (0 until keys.childCount).map { keys.getChildAt(it) }.last { it.tag == tag }.performClick()
        // Typing д, а, а and then deleting once leaves "да", which the search key then looks up.
        listOf("д", "а", "а", "删除", "搜索").forEach { press(it) }
        ShadowLooper.idleMainLooper()
        assertEquals("да", main.shownWord())
        // Clearing empties the query field.
        press("清空")
        assertEquals("", main.findViewById<EditText>(R.id.mEditText).text.toString())
    }

    @Test
    fun aTappedHistoryEntryIsLookedUp() {
        WTable.instance.saveWord(Word(0, "нет", "нет", "不", "", "", 1))
        SearchHistory.getHistory()
        SearchHistory.clearHistory()
        SearchHistory.addHistory("нет")
        val main = openMain()
        // History rows are in the fragment tagged "hf".
        val rows = main.supportFragmentManager.findFragmentByTag("hf")!!.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // A manual measure and layout creates the row views, since no real layout pass runs in the
        // test.
        rows.measure(0, 0); rows.layout(0, 0, 480, 800)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("нет", main.shownWord())
    }

    @Test
    fun theDetailPageShowsTheEntryInThreeTabs() {
        // The three saved texts, one per tab, let each tab be recognised by what it loads.
        WTable.instance.saveWord(Word(0, "кот", "кот", "猫", "Кот спит.", "<table><tr><td>кота</td></tr></table>", 1))
        val intent = Intent(RuntimeEnvironment.getApplication(), WordDetailActivity::class.java).putExtra("key", "кот")
        val detail = Robolectric.buildActivity(WordDetailActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        val tabs = detail.findViewById<TabLayout>(R.id.mTabLayout)
        // All three tabs load into the same WebView, so the last loaded data shows which tab is
        // selected.
        val page = shadowOf(detail.findViewById<WebView>(R.id.mWebView))
        assertTrue(page.lastLoadDataWithBaseURL.data.contains("猫"))
        tabs.getTabAt(1)!!.select()
        assertTrue(page.lastLoadDataWithBaseURL.data.contains("спит"))
        tabs.getTabAt(2)!!.select()
        assertTrue(page.lastLoadDataWithBaseURL.data.contains("кота"))
        val webView = detail.findViewById<WebView>(R.id.mWebView)
        webView.tap("添加")
        // The link with text 添加 must start no activity on this screen.
        assertNull(shadowOf(detail).nextStartedActivity)
        // The link with text 纠错 opens the word-wrong dialog.
        webView.tap("纠错")
        assertTrue(detail.supportFragmentManager.fragments.any { it is WordWrongDialog })
    }
}

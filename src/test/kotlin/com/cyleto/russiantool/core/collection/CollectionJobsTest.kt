/*
 * Tests the word-book group screens and the two study screens against a book that setUp replaces
 * before every test. Groups 1, 2 and 4 exist, and group 1 holds "книга" and "стол" in state 0 and
 * "вода" in state 1. WTable has dictionary entries only for the first two. Io Rx work runs inline,
 * except in one test that installs a TestScheduler to control when lookups finish. Study results
 * are read back from NewCollectionTable after the study screen has been paused, stopped and
 * destroyed.
 */
package com.cyleto.russiantool.core.collection

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.ViewAnimator
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BroadcastHelper
import com.cyleto.russiantool.core.account.LoginRegisterActivity
import com.cyleto.russiantool.core.collection.dialog.RenameGroupDialog
import com.cyleto.russiantool.core.collection.fragment.NewWordDayFragment
import com.cyleto.russiantool.core.collection.fragment.NewWordTypeFragment
import com.cyleto.russiantool.core.collection.fragment.WordListFragment
import com.cyleto.russiantool.core.home.WordDetailActivity
import com.cyleto.russiantool.db.NewCollectionTable
import com.cyleto.russiantool.db.WTable
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.model.CollectionGroup
import com.cyleto.russiantool.model.CollectionWord
import com.cyleto.russiantool.model.Word
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import com.haoyunhwhuaweixiaomivivo.hyun88oppotencentyinghang.R as R2

@RunWith(RobolectricTestRunner::class)
class CollectionJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val book get() = NewCollectionTable.instance

    /**
     * Builds a collection word with the same fixed extra fields for every test; only the index,
     * the stressed form, the group and the state vary.
     */
    private fun word(index: String, stressed: String, group: Int, state: Int) = CollectionWord().apply {
        indexword = index; word = stressed; groupid = group; this.state = state; day = "2026-12-01"; time = 1; m = 1
    }

    /** The word book as a restore leaves it: groups 1, 2 and 4; group 1 holds two new words and one learned. */
    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // replaceAll swaps out both groups and words, so leftovers from another test cannot change
        // the counts.
        book.replaceAll(
            listOf(CollectionGroup(1, "工作", 1), CollectionGroup(2, "旅行", 2), CollectionGroup(4, "食物", 4)),
            listOf(word("книга", "кни^га", 1, 0), word("стол", "сто^л", 1, 0), word("вода", "вода^", 1, 1))
        )
        // The study screens look translations up in WTable; only these two words have entries
        // there.
        WTable.instance.saveWord(Word(0, "книга", "кни^га", "书", "", "", 1))
        WTable.instance.saveWord(Word(0, "стол", "сто^л", "桌子", "", "", 1))
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * Builds a new activity on each call, so calling it again shows which view a fresh screen
     * picks from the stored choice.
     */
    private fun groupScreen() = Robolectric.buildActivity(CollectionGroupActivity::class.java).setup().get()

    private fun CollectionGroupActivity.shown() = supportFragmentManager.findFragmentById(R.id.fl_container_newword)

    private fun CollectionGroupActivity.groupRows() = findViewById<ListView>(R.id.lv_newword_type_fragment)

    @Test
    fun theMenuSwitchesBetweenDaysAndGroupsAndTheChoiceIsRemembered() {
        val screen = groupScreen()
        (screen.findViewById<View>(R.id.tv_riqi_menu_collection_group).parent as View).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(screen.shown() is NewWordDayFragment)
        // A screen built afterwards also opens on the day view, so the choice was saved and not
        // only applied.
        assertTrue(groupScreen().shown() is NewWordDayFragment)
        (screen.findViewById<View>(R.id.tv_fenzu_menu_collection_group).parent as View).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(screen.shown() is NewWordTypeFragment)
        assertTrue(groupScreen().shown() is NewWordTypeFragment)
        // With the user cleared, the right-hand control must send the user to login.
        PrefsManager.saveUserInfo(null)
        screen.findViewById<View>(R.id.right).performClick()
        assertEquals(LoginRegisterActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    private fun CollectionGroupActivity.nameGroup(title: String) {
        // The name dialog is a child fragment of NewWordTypeFragment; single() fails unless
        // exactly one is open, and idling after confirm lets the list refresh.
        val dialog = (shown() as NewWordTypeFragment).childFragmentManager.fragments.filterIsInstance<RenameGroupDialog>().single()
        dialog.requireView().findViewById<EditText>(R.id.edittitle).setText(title)
        dialog.requireView().findViewById<View>(R.id.btnyes).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun groupsListTheirCountsANewOneTakesTheSmallestFreeIdAndALongPressRenames() {
        // Turning day grouping off makes the screen open on the group view.
        PrefsManager.setGroupByDay(false)
        val screen = groupScreen()
        val rows = screen.groupRows()
        // Row 1 is group 1, whose count covers all three of its words, the two new ones and the
        // learned one.
        assertEquals("生词 3", rows.adapter.getView(1, null, rows).findViewById<TextView>(R.id.tv_id).text)
        screen.findViewById<View>(R.id.btn_add_group_collectiongroup).performClick()
        ShadowLooper.idleMainLooper()
        // Ids 1, 2 and 4 are taken, so the new group gets 3, the smallest free id, rather than 5.
        screen.nameGroup("学习")
        assertEquals("学习", book.groups.single { it.id == 3 }.title)
        // The long press is sent through the listener itself, and it opens the same name dialog
        // for group 1.
        rows.onItemLongClickListener.onItemLongClick(rows, rows.adapter.getView(1, null, rows), 1, 1)
        ShadowLooper.idleMainLooper()
        screen.nameGroup("职业")
        assertEquals("职业", book.groups.single { it.id == 1 }.title)

        // The update broadcast makes the open list reload, and group 2, in row 2, now counts its
        // one word.
        book.insertWord(Word(0, "билет", "биле^т", "票", "", "", 1), 2)
        BroadcastHelper.sendUpdateBroadcast(screen)
        ShadowLooper.idleMainLooper()
        assertEquals("生词 1", rows.adapter.getView(2, null, rows).findViewById<TextView>(R.id.tv_id).text)
    }

    @Test
    fun noGroupCanBeAddedPastTheLimit() {
        PrefsManager.setGroupByDay(false)
        // With 18 groups one more can be added; once there are 19 the add control hides.
        book.replaceAll((1..18).map { CollectionGroup(it, "组$it", 1) }, listOf(word("книга", "кни^га", 1, 0)))
        val screen = groupScreen()
        val add = screen.findViewById<View>(R.id.btn_add_group_collectiongroup)
        add.performClick()
        ShadowLooper.idleMainLooper()
        screen.nameGroup("最后")
        assertEquals(19, book.groups.size)
        assertEquals(View.GONE, add.visibility)
        // Clicking the hidden view still runs its listener, which answers with the limit toast.
        add.performClick()
        assertEquals("已达上限", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aRestoredGroupWithTheLastIdShowsItsCount() {
        PrefsManager.setGroupByDay(false)
        // With at most 19 groups and smallest-free-id allocation, adding never makes an id above
        // 19, so id 20 comes only from a restore; its word must still be counted.
        book.replaceAll(listOf(CollectionGroup(20, "最后", 1)), listOf(word("книга", "кни^га", 20, 0)))
        val rows = groupScreen().groupRows()
        assertEquals("生词 1", rows.adapter.getView(1, null, rows).findViewById<TextView>(R.id.tv_id).text)
    }

    @Test
    fun aNameDialogOpenAtRotationClosesAndANewGroupCanStillBeAdded() {
        PrefsManager.setGroupByDay(false)
        val controller = Robolectric.buildActivity(CollectionGroupActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.btn_add_group_collectiongroup).performClick()
        ShadowLooper.idleMainLooper()
        // The activity is recreated while the name dialog is open; adding afterwards must still
        // work and again take id 3.
        val screen = controller.recreate().get()
        ShadowLooper.idleMainLooper()
        screen.findViewById<View>(R.id.btn_add_group_collectiongroup).performClick()
        ShadowLooper.idleMainLooper()
        screen.nameGroup("学习")
        assertEquals("学习", book.groups.single { it.id == 3 }.title)
    }

    @Test
    fun aGroupOpensItsNewAndLearnedWordsInTwoTabsAndTheHeaderStartsAShuffledStudy() {
        // The "id" extra selects group 1.
        val intent = Intent(app, KnowAndNotWordsActivity::class.java).putExtra("id", 1)
        val lists = Robolectric.buildActivity(KnowAndNotWordsActivity::class.java, intent).setup().get()
        val pages = lists.supportFragmentManager.fragments.filterIsInstance<WordListFragment>()
        val counts = pages.map { it.requireView().findViewById<ListView>(R.id.lv_wordlist_wordsfragment).adapter.count }
        // Each tab lists its words plus one extra row: 2 new words + 1 = 3 and 1 learned word + 1
        // = 2.
        assertEquals(setOf(2 + 1, 1 + 1), counts.toSet())
        val newWords = pages.map { it.requireView().findViewById<ListView>(R.id.lv_wordlist_wordsfragment) }.single { it.adapter.count == 3 }
        // Row 0 is the extra row, which starts the study with position -1; the word rows are
        // offset by one, so row 2 sends position 1.
        newWords.performItemClick(newWords.adapter.getView(0, null, newWords), 0, 0)
        val study = shadowOf(lists).nextStartedActivity
        assertEquals(LearnWordsActivity::class.java.name, study.component!!.className)
        assertEquals(-1, study.getIntExtra("position", 0))
        newWords.performItemClick(newWords.adapter.getView(2, null, newWords), 2, 2)
        assertEquals(1, shadowOf(lists).nextStartedActivity.getIntExtra("position", -1))
    }

    /**
     * Opens a study screen on group 1 at position 0.
     */
    private fun study(activity: Class<out android.app.Activity>) = Robolectric.buildActivity(
        activity, Intent(app, activity).putExtra("groupId", 1).putExtra("position", 0)
    ).setup()

    @Test
    fun studyLooksUpMissingTranslationsMarksKnownWordsAndSavesTheResumeWord() {
        val controller = study(LearnWordsActivity::class.java)
        val screen = controller.get()
        ShadowLooper.idleMainLooper()
        // The first word, книга, shows its dictionary translation once the looper has run the
        // lookup.
        assertEquals("书", screen.findViewById<TextView>(R.id.tv_translation_study).text.toString())
        screen.findViewById<View>(R.id.va_switch_trans_study).performClick()
        assertEquals(1, screen.findViewById<ViewAnimator>(R.id.va_switch_trans_study).displayedChild)
        // Marking the word easy moves on after a delay; advancing 300 ms shows стол with its
        // translation.
        screen.findViewById<View>(R2.id.btn_easy_study).performClick()
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals("桌子", screen.findViewById<TextView>(R.id.tv_translation_study).text.toString())
        screen.findViewById<View>(R.id.btn_word_detail).performClick()
        assertEquals(WordDetailActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // стол is marked unknown, and destroying the screen then lets the saved state be checked.
        screen.findViewById<View>(R2.id.btn_unknow_study).performClick()
        controller.pause().stop().destroy()
        // The rows matching h=1 and i=1 must be книга, now known and carrying its looked-up
        // translation, and вода; стол, marked unknown, stays out.
        val learned = book.queryWords("h=? and i=?", arrayOf("1", "1")).associate { it.indexword to it.translation }
        assertEquals(setOf("книга", "вода"), learned.keys)
        assertEquals("书", learned["книга"])
        // The resume word stored for group 1 is стол, where the study stopped.
        assertEquals("стол", PrefsManager.getCategoryWord(1, false))
    }

    @Test
    fun aTranslationFoundAfterTheUserMovedOnStaysWithItsWord() {
        // Both study screens run the same steps, and each pass resets the book with both words in
        // the state that screen studies.
        for ((activity, state) in listOf(LearnWordsActivity::class.java to 0, LearnKnowWordsActivity::class.java to 1)) {
            book.replaceAll(listOf(CollectionGroup(1, "工作", 1)), listOf(word("книга", "кни^га", 1, state), word("стол", "сто^л", 1, state)))
            // TestScheduler holds io work until triggerActions, so the lookup for the next word
            // can finish after the screen has already moved on; the shown translation must still
            // be стол's.
            val io = TestScheduler()
            RxJavaPlugins.setIoSchedulerHandler { io }
            val screen = study(activity).get()
            ShadowLooper.idleMainLooper()
            screen.findViewById<View>(R2.id.btn_easy_study).performClick()
            io.triggerActions()
            ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS)
            io.triggerActions()
            ShadowLooper.idleMainLooper()
            assertEquals("桌子", screen.findViewById<TextView>(R.id.tv_translation_study).text.toString())
        }
    }

    @Test
    fun reviewSendsWordsMarkedUnknownBackToTheNewOnes() {
        // Review opens on group 1's one learned word, вода; marking it unknown moves it back, so
        // all three words match h=1 and i=0.
        val controller = study(LearnKnowWordsActivity::class.java)
        controller.get().findViewById<View>(R2.id.btn_unknow_study).performClick()
        controller.pause().stop().destroy()
        assertEquals(setOf("книга", "стол", "вода"), book.queryWords("h=? and i=?", arrayOf("1", "0")).map { it.indexword }.toSet())
    }

    @Test
    fun deletingTheLastWordInStudyEmptiesTheGroupAndCloses() {
        // With a single word in the group, deleting it from study must finish the screen and
        // remove the word from the book.
        book.replaceAll(listOf(CollectionGroup(1, "工作", 1)), listOf(word("книга", "кни^га", 1, 0)))
        val screen = study(LearnWordsActivity::class.java).get()
        screen.findViewById<View>(R.id.title_right_word).performClick()
        assertTrue(screen.isFinishing)
        assertFalse(book.words.any { it.indexword == "книга" })
    }
}

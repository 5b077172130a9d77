/*
 * Robolectric tests drive the word-study screens against the real WordDatabase: the main screen's
 * circle, the letter grid, the word-count picker, the study screen and the prompt shown on leaving
 * it. Tests set word statuses through updateStatuses or answer buttons, then check views, started
 * intents and the counts read back from the database. setUp resets categories 1 to 28, the 28 grid
 * cells, before every test, so the expected counts don't depend on earlier tests.
 */
package com.cyleto.russiantool.core.words

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.ViewAnimator
import com.cyleto.russiantool.R
import com.cyleto.russiantool.db.WordDatabase
import com.cyleto.russiantool.model.CategoryBean
import com.cyleto.russiantool.widget.CircleView
import com.cyleto.russiantool.widget.NotifyDialog
import org.junit.Assert.assertEquals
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

@RunWith(RobolectricTestRunner::class)
class WordsJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val words get() = WordDatabase.obtain()

    @Before
    fun setUp() = (1..28).forEach { words.resetCategory(it) }

    /**
     * Depth-first search for a TextView with exactly this text; any other view throws
     * NoSuchElementException. Inside a ViewGroup each child's search runs under runCatching, so
     * that throw becomes null and the next child is tried. firstNotNullOf throws again when no
     * child matched, and also for a group with no children.
     */
    private fun View.withText(text: String): View = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOf { getChildAt(it).runCatching { withText(text) }.getOrNull() }
        else -> throw NoSuchElementException(text)
    }

    /**
     * nextStartedActivity removes the intent it returns, so each call gives the next launch, and
     * null once none is left.
     */
    private fun Activity.started() = shadowOf(this).nextStartedActivity

    @Test
    fun theMainScreenShowsTheLearnedCountAndTheRemainder() {
        words.updateStatuses(words.queryWordsByLetter(2, 3))
        val main = Robolectric.buildActivity(WordMainActivity::class.java).setup().get()
        val circle = main.findViewById<CircleView>(R.id.mCircleView)
        assertEquals("3", circle.learnText)
        assertEquals("还剩 ${words.countWords() - 3} >", circle.lastText)
        main.findViewById<View>(R.id.btn_learnagain_word_fragment).performClick()
        assertEquals(WordListActivity::class.java.name, main.started().component!!.className)
    }

    @Test
    fun theLetterGridCountsWordsAndAFinishedLetterStartsAgain() {
        // 100 is more than letter 2 holds, so every word the query returns is marked. The 6 new
        // words after the reset below show how many there are.
        words.updateStatuses(words.queryWordsByLetter(2, 100))
        val grid = Robolectric.buildActivity(WordListActivity::class.java).setup().get()
        val cells = grid.findViewById<GridView>(R.id.mGridView)
        assertEquals(28, cells.adapter.count)
        val letterA = cells.adapter.getView(0, null, cells)
        assertEquals(listOf("А", "15", "0", "15"), listOf(R.id.tvleibie, R.id.tvshengci, R.id.tvlearnwords, R.id.tvallwords)
            .map { letterA.findViewById<TextView>(it).text.toString() })
        cells.performItemClick(cells.adapter.getView(1, null, cells), 1, 1)
        ShadowLooper.idleMainLooper()
        val dialog = grid.supportFragmentManager.fragments.filterIsInstance<NotifyDialog>().single()
        dialog.requireView().findViewById<View>(R.id.mActionText).performClick()
        // Grid cell 1, countNewByCategory index 1 and bean position 2 all name the same letter:
        // the counts are 0-based and the bean's position is 1-based. The dialog's action makes all
        // 6 words new again, so the chosen bean carries learn 6 and all 6.
        assertEquals(6, words.countNewByCategory()[1])
        val chosen = grid.started().getSerializableExtra("category") as CategoryBean
        assertEquals(listOf(2, 6, 6), listOf(chosen.position, chosen.learn, chosen.all))
    }

    @Test
    fun theNumberOfWordsIsPickedBeforeStudying() {
        val bean = CategoryBean().apply { category = "А"; position = 1; learn = 15; all = 15 }
        fun choose(pick: Int?): Intent {
            val screen = Robolectric.buildActivity(ChooseNumActivity::class.java,
                Intent(app, ChooseNumActivity::class.java).putExtra("category", bean)).setup().get()
            pick?.let { screen.findViewById<RadioButton>(it).performClick() }
            screen.findViewById<View>(R.id.btn_learn_choosenums).performClick()
            return screen.started()
        }
        // With no radio button clicked the size extra is 30, above the category's 15 words, so the
        // picker does not cap the size at the word count.
        assertEquals(30, choose(null).getIntExtra("size", 0))
        val study = choose(R.id.rg_10_choosenums)
        assertEquals(LearnWordsActivity::class.java.name, study.component!!.className)
        assertEquals(listOf(1, 10), listOf(study.getIntExtra("pos", 0), study.getIntExtra("size", 0)))
    }

    @Test
    fun studySavesTheKnownWordsOnlyWhenTheUserRestsAndTheDrillHomeCountsThem() {
        // Home is set up, paused and stopped now, so that restart and resume at the end read the
        // circle again after this study has saved.
        val home = Robolectric.buildActivity(WordMainActivity::class.java).setup().pause().stop()
        val intent = Intent(app, LearnWordsActivity::class.java).putExtra("pos", 1).putExtra("size", 5)
        val study = Robolectric.buildActivity(LearnWordsActivity::class.java, intent).setup().get()
        val content = study.findViewById<View>(android.R.id.content)
        study.findViewById<View>(R.id.btn_unkn_shang).performClick()
        assertEquals("已是第一个", ShadowToast.getTextOfLatestToast())
        content.withText("点击查看释义").performClick()
        assertEquals(1, study.findViewById<ViewAnimator>(R.id.mSwitcher).displayedChild)
        // Two easy answers and one unknown move the progress from 1/5 to 4/5. Leaving later saves
        // two words, matching the two easy answers, and takes letter А from 15 new words to 13.
        study.findViewById<View>(R.id.btn_easy_study).performClick()
        study.findViewById<View>(R.id.btn_easy_study).performClick()
        study.findViewById<View>(R.id.btn_unknow_study).performClick()
        assertEquals("4/5", study.findViewById<TextView>(R.id.mLearnProgressView).text.toString())

        // Presses back, builds the AlertActivity from the intent study launched, clicks the answer
        // by its text and hands the alert's result code back to study through receiveResult. The
        // alert must report 4 words on both calls, so continuing leaves the session's count as it
        // was.
        fun askToLeave(answer: String): Int {
            study.onBackPressed()
            val ask = study.started()
            val alert = Robolectric.buildActivity(AlertActivity::class.java, ask).setup().get()
            assertEquals("本次学习4个新单词", alert.findViewById<TextView>(R.id.mLearnWordsView).text.toString())
            alert.findViewById<View>(android.R.id.content).withText(answer).performClick()
            val code = shadowOf(alert).resultCode
            shadowOf(study).receiveResult(ask, code, null)
            return code
        }
        assertEquals(Activity.RESULT_OK, askToLeave("继续学习"))
        assertEquals(15, words.countNewByCategory()[0])
        assertEquals(Activity.RESULT_CANCELED, askToLeave("休息一下"))
        assertEquals(13, words.countNewByCategory()[0])
        assertTrue(study.isFinishing)
        assertEquals("2", home.restart().resume().get().findViewById<CircleView>(R.id.mCircleView).learnText)
    }

    @Test
    fun aRecreatedStudyKeepsItsPlaceAndTheWordsMarkedKnown() {
        val intent = Intent(app, LearnWordsActivity::class.java).putExtra("pos", 1).putExtra("size", 5)
        val controller = Robolectric.buildActivity(LearnWordsActivity::class.java, intent).setup()
        // Two easy answers bring the progress to 3/5, and recreate rebuilds the activity. The same
        // progress afterwards, and the 13 new words left after leaving with RESULT_CANCELED, show
        // that both the place and the marks survive. Here the result goes straight to
        // receiveResult without building the alert.
        repeat(2) { controller.get().findViewById<View>(R.id.btn_easy_study).performClick() }
        val study = controller.recreate().get()
        assertEquals("3/5", study.findViewById<TextView>(R.id.mLearnProgressView).text.toString())
        study.onBackPressed()
        shadowOf(study).receiveResult(study.started(), Activity.RESULT_CANCELED, null)
        assertEquals(13, words.countNewByCategory()[0])
    }
}

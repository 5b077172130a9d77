/*
 * Exercises the listening lessons: downloading a lesson to its file, the list and lesson pages
 * following download state, playback through the play service, favourites and the word menu. Each
 * test starts StandIn and logs in a freshly registered user before touching the screens. Downloads
 * and playback are not run by Robolectric on their own, so the tests take the service intent the
 * app started and run that service by hand. The lesson page's switcher shows download state, with
 * child 0 before a download and child 2 once the file is complete.
 */
package com.cyleto.russiantool.core.listen

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.ListView
import android.widget.SeekBar
import android.widget.ViewAnimator
import com.cyleto.ruaide.download.DownloadService
import com.cyleto.ruaide.download.downloads.DownloadsContract
import com.cyleto.russiantool.R
import com.cyleto.russiantool.StandIn
import com.cyleto.russiantool.core.account.LoginRegisterActivity
import com.cyleto.russiantool.core.home.view.SearchMenuDialog
import com.cyleto.russiantool.db.ListDb
import com.cyleto.russiantool.download.DownloadInfo
import com.cyleto.russiantool.helper.FavoriteManager
import com.cyleto.russiantool.helper.ModelCache
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.model.ListenBean
import com.cyleto.russiantool.model.PlayFile
import com.cyleto.russiantool.service.PlayService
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ListenJobsTest {
    /**
     * A getter, so each use reads the current test application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Re-queried on each use; lessons are compared by index in this list.
     */
    private val lessons get() = ListDb.instance.listByCategory(0)

    @Before
    fun setUp() {
        StandIn.start()
        // The nanoTime suffix gives each run a new user name, so registration does not clash with
        // an earlier one.
        PrefsManager.saveUserInfo(StandIn.register("listener" + System.nanoTime(), "pw"))
    }

    private fun page(bean: ListenBean) = Robolectric.buildActivity(ListenLearnActivity::class.java,
        Intent(app, ListenLearnActivity::class.java).putExtra("bean", bean)).setup().get()

    /**
     * Child 0 means not yet downloaded and 2 means downloaded, as the assertions below rely on.
     */
    private fun ListenLearnActivity.state() = findViewById<ViewAnimator>(R.id.mSwitcher).displayedChild

    /**
     * The first switcher child acts as the download button.
     */
    private fun ListenLearnActivity.download() = (findViewById<ViewAnimator>(R.id.mSwitcher).getChildAt(0)).performClick()

    /**
     * The click target is the checkbox's parent, not the checkbox itself.
     */
    private fun ListenLearnActivity.play() = (findViewById<View>(R.id.mCheckBox).parent as View).performClick()

    /** Runs the download service the provider started, as the system would. */
    private fun runDownloads() {
        // peek leaves the intent queued, so the next line can still take it with
        // nextStartedService.
        StandIn.await { shadowOf(app).peekNextStartedService()?.component?.className == DownloadService::class.java.name }
        // The test builds and starts the service itself, which is how the queued download actually
        // runs.
        Robolectric.buildService(DownloadService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
    }

    private fun ListenListActivity.rowState(bean: ListenBean): ViewAnimator {
        val rows = findViewById<ListView>(R.id.mListView)
        // The row is inflated fresh for the bean's index rather than read from a laid-out list.
        val row = rows.adapter.getView(lessons.indexOf(bean), null, rows)
        return row.findViewById(R.id.item_purchase_list_va_downstate)
    }

    @Test
    fun aLessonIsDownloadedToItsFileTheListAndPageFollowAndAFinishedRowIsQueuedAgain() {
        val bean = lessons[0]
        val page = page(bean)
        assertEquals(0, page.state())
        page.download()
        runDownloads()
        // The expected file lives under the app's external files directory, named after the lesson
        // id.
        val file = File(app.getExternalFilesDir("elszs"), "elszs${bean.id}.mp3")
        assertEquals(file.path, bean.getFilePath(app))
        StandIn.await { page.state() == 2 }
        // More than 1000 bytes shows real content arrived, not just an empty file.
        assertTrue(file.length() > 1000)

        val list = Robolectric.buildActivity(ListenListActivity::class.java, Intent(app, ListenListActivity::class.java).putExtra("type", 0)).setup().get()
        assertEquals(lessons.size, list.findViewById<ListView>(R.id.mListView).adapter.count)
        assertEquals(2, list.rowState(bean).displayedChild)
        assertEquals(0, list.rowState(lessons[1]).displayedChild)
        // Clicking a finished row queues the download again; the row must return to state 2 with
        // the file still complete.
        list.rowState(bean).performClick()
        runDownloads()
        StandIn.await { list.rowState(bean).displayedChild == 2 && file.length() > 1000 }
    }

    @Test
    fun aDownloadAskedForGoesOnWhenThePageIsRecreated() {
        val bean = lessons[2]
        val controller = Robolectric.buildActivity(ListenLearnActivity::class.java,
            Intent(app, ListenLearnActivity::class.java).putExtra("bean", bean)).setup()
        controller.get().download()
        ShadowLooper.idleMainLooper()
        // The page is recreated after the request but before the service runs, so the new instance
        // must pick up the download itself.
        val page = controller.recreate().get()
        runDownloads()
        StandIn.await { page.state() == 2 }
    }

    @Test
    fun aClosedListNoLongerFollowsTheDownloads() {
        // The list is fully destroyed before the change notification is sent.
        Robolectric.buildActivity(ListenListActivity::class.java, Intent(app, ListenListActivity::class.java).putExtra("type", 0)).setup().pause().stop().destroy()
        val kept = HashMap<String, DownloadInfo>()
        // A marker map: if a destroyed list still observed downloads, it would replace this cache.
        ModelCache.instance.cache = kept
        app.contentResolver.notifyChange(DownloadsContract.contentUri, null)
        // Idling a second gives any delayed handler time to run before the identity check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(ModelCache.instance.cache === kept)
    }

    @Test
    fun theLessonTextOpensTheWordMenuAndTheFavouriteIsKept() {
        val bean = lessons[1]
        val page = page(bean)
        val js = shadowOf(page.findViewById<WebView>(R.id.mWebView)).getJavascriptInterface("rdc") as ListenLearnActivity.JsBridge
        js.search("урок")
        ShadowLooper.idleMainLooper()
        assertEquals(1, page.supportFragmentManager.fragments.filterIsInstance<SearchMenuDialog>().size)
        // The starting favourite state is read first, since it may already be set; two taps must
        // restore it.
        val wasFavourite = FavoriteManager.instance.isFavorite(bean)
        page.findViewById<View>(R.id.mColleView).performClick()
        assertEquals(!wasFavourite, FavoriteManager.instance.isFavorite(bean))
        page.findViewById<View>(R.id.mColleView).performClick()
        assertEquals(wasFavourite, FavoriteManager.instance.isFavorite(bean))
    }

    @Test
    fun playWithoutTheFileDownloadsAndALoggedOutUserIsSentToLogin() {
        val page = page(lessons[2])
        // lessons[2] has no file here, so play shows the download dialog instead of playing.
        page.play()
        ShadowLooper.idleMainLooper()
        assertEquals(1, page.supportFragmentManager.fragments.filterIsInstance<DownloadDialogFragment>().size)
        // Logging out makes the download button send the user to login.
        PrefsManager.saveUserInfo(null)
        page.download()
        assertEquals(LoginRegisterActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
    }

    @Test
    fun playShowsProgressStopsAndCompletes() {
        val bean = lessons[1]
        val path = bean.getFilePath(app)
        // 4000 zero bytes make the file exist; the shadows below provide its duration.
        File(path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(4000)) }
        // MediaInfo gives a 3000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(3000, 0))
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        val page = page(bean)
        val seek = page.findViewById<SeekBar>(R.id.mSeekBar)
        // The seek bar maximum comes from the 3000 ms duration.
        assertEquals(3000, seek.max)
        // Each tap must start PlayService; the test then runs that command on a new service
        // instance.
        fun tapPlay() {
            page.play()
            val command = shadowOf(app).nextStartedService
            assertEquals(PlayService::class.java.name, command.component!!.className)
            Robolectric.buildService(PlayService::class.java, command).create().startCommand(0, 1)
        }
        tapPlay()
        assertTrue(PlayService.isCurrentItem(path))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // After one second of playback the progress has reached at least 1000 ms.
        StandIn.await { seek.progress >= 1000 }
        // A second tap stops playback and unchecks the play box.
        tapPlay()
        assertFalse(PlayService.isPlaying())
        assertFalse(page.findViewById<CheckBox>(R.id.mCheckBox).isChecked)
        tapPlay()
        // Three seconds reach the end of the 3000 ms clip, so completion unchecks the box and
        // resets progress to 0.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertFalse(page.findViewById<CheckBox>(R.id.mCheckBox).isChecked)
        assertEquals(0, seek.progress)
        // The service's toggle command (2) plays what is stopped and stops what plays.
        fun toggle() = Intent(app, PlayService::class.java).putExtra(PlayService.extraFileKey, PlayFile(path = path, command = 2))
        // Sending toggle to a stopped player starts the file.
        val service = Robolectric.buildService(PlayService::class.java, toggle()).create().startCommand(0, 1)
        assertTrue(PlayService.isCurrentItem(path))
        // The same toggle on the running service stops it.
        service.withIntent(toggle()).startCommand(0, 2)
        assertFalse(PlayService.isPlaying())
        service.destroy()
    }
}

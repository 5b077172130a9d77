/*
 * Robolectric tests run the app's networked features against StandIn, started before each test:
 * online lookup and local caching, syncing and reporting from the word page, online params, the
 * update download, cached pronunciation and refreshing a stored user. Results that may land after
 * the triggering call are checked through StandIn.await. Repeat steps wrapped in StandIn.down must
 * still give the expected result. Several tests first save a word to WTable so the search finds it
 * locally.
 */
package com.cyleto.russiantool.net

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.cyleto.russiantool.R
import com.cyleto.russiantool.StandIn
import com.cyleto.russiantool.audio.TtsManager
import com.cyleto.russiantool.core.common.SettingActivity
import com.cyleto.russiantool.core.home.openMain
import com.cyleto.russiantool.core.home.OnlineSearchActivity
import com.cyleto.russiantool.core.home.pageView
import com.cyleto.russiantool.core.home.result
import com.cyleto.russiantool.core.home.search
import com.cyleto.russiantool.core.home.shownWord
import com.cyleto.russiantool.core.home.tap
import com.cyleto.russiantool.core.home.WordInsertActivity
import com.cyleto.russiantool.core.home.view.AddCollectionDialog
import com.cyleto.russiantool.core.home.view.WordWrongDialog
import com.cyleto.russiantool.db.WTable
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.helper.PrefsStore
import com.cyleto.russiantool.model.UserInfo
import com.cyleto.russiantool.model.Word
import com.cyleto.russiantool.online.OnlineConfigFetcher
import com.cyleto.russiantool.update.AppUpdater
import com.cyleto.russiantool.update.DownService
import com.cyleto.russiantool.update.UpdateDialog
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ServerJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandIn.start()
        // Trampoline runs io work on the calling thread, so its results exist when the call
        // returns or once the main looper is idled. tearDown resets the hook so later tests get
        // the normal scheduler.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        PrefsManager.setAutoSaveEnabled(false)
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    @Test
    fun aWordMissingLocallyIsFetchedCachedAndThenFoundOffline() {
        val online = openMain()
        online.search("ключ")
        val entry = WTable.instance.queryWord("ключ")!!
        assertEquals("名词，阳性\n钥匙；泉", entry.translation)
        assertTrue(entry.shuangyu!!.startsWith("Я потерял ключ от квартиры.\n我把房门钥匙弄丢了。"))
        // The collect button opens AddCollectionDialog as a child of the result fragment. Once the
        // looper is idled, its title field holds the cached translation.
        online.result().requireView().findViewById<View>(R.id.home_word_view_coll).performClick()
        ShadowLooper.idleMainLooper()
        val book = online.result().childFragmentManager.fragments.filterIsInstance<AddCollectionDialog>().single()
        assertEquals(entry.translation, book.requireView().findViewById<EditText>(R.id.edittitle).text.toString())
        // A fresh main screen inside StandIn.down must still find the word. assertTrue takes the
        // shown text as its message, so a failure prints it.
        StandIn.down {
            val main = openMain()
            main.search("ключ")
            assertTrue(main.shownWord(), main.shownWord().startsWith("клю"))
        }
    }

    @Test
    fun anUnknownWordIsNotFoundWhetherTheServerAnswersOrIsDown() {
        val main = openMain()
        main.search("ъъъъ")
        assertEquals("未找到，进入线上查询试试", main.shownWord())
        StandIn.down { main.search("ыыыы") }
        assertEquals("未找到，进入线上查询试试", main.shownWord())
    }

    @Test
    fun thePageSyncsTheEntryFromTheServerAndOpensTheOnlineSearch() {
        // An old translation is saved first, so the 奶酪 found after tapping 同步 must have replaced
        // it, both in WTable and in the HTML the WebView last loaded.
        WTable.instance.saveWord(Word(0, "сыр", "сыр", "旧的译文", "", "", 1))
        val main = openMain()
        main.search("сыр")
        main.pageView().tap("同步")
        ShadowLooper.idleMainLooper()
        assertTrue(WTable.instance.queryWord("сыр")!!.translation!!.contains("奶酪"))
        assertTrue(shadowOf(main.pageView()).lastLoadDataWithBaseURL.data.contains("奶酪"))
        main.pageView().tap("在线查询")
        val online = shadowOf(main).nextStartedActivity
        assertEquals(OnlineSearchActivity::class.java.name, online.component!!.className)
        assertEquals("сыр", online.getStringExtra("KEY"))
    }

    @Test
    fun errorReportsAndEntriesAddedFromThePageAreStoredOnTheServer() {
        WTable.instance.saveWord(Word(0, "чай", "чай", "茶", "", "", 1))
        val main = openMain()
        main.search("чай")
        fun report(error: String) {
            main.pageView().tap("纠错")
            val dialog = main.result().childFragmentManager.fragments.filterIsInstance<WordWrongDialog>().single()
            dialog.requireView().findViewById<EditText>(R.id.et_error_dialog_word_wrong).setText(error)
            dialog.requireView().findViewById<View>(R.id.btn_ok_dialog_word_wrong).performClick()
            ShadowLooper.idleMainLooper()
        }
        // A blank report is sent first, then a real one. Exactly one stored line may hold the key,
        // a tab and the error text.
        report("  ")
        report("译文不全")
        StandIn.await { StandIn.file("wrong.tsv").exists() }
        assertEquals(1, StandIn.file("wrong.tsv").readLines().count { it.contains("чай\t译文不全") })

        // лампа has not been saved in this test. The add link opens WordInsertActivity, and once
        // the entry reaches feedback.tsv the same search shows the word.
        main.search("лампа")
        main.pageView().tap("添加")
        val insert = Robolectric.buildActivity(WordInsertActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        insert.findViewById<EditText>(R.id.et_trans_insertdb).setText("灯")
        insert.findViewById<View>(R.id.mInsertAction).performClick()
        StandIn.await { StandIn.file("feedback.tsv").let { it.exists() && it.readText().contains("лампа") } }
        main.search("лампа")
        assertEquals("лампа", main.shownWord())
    }

    @Test
    fun onlineParamsLandInPreferencesAndDriveTheDrawerItemAndThePagesHouseAd() {
        // With the last update time at 0, the await ends once refreshIfStale has stored a later
        // time. After that the fetched ONLINE_AD_LX flag is in preferences and shows the nav_lx
        // drawer item.
        PrefsManager.setLastUpdateTime(0)
        OnlineConfigFetcher.refreshIfStale()
        StandIn.await { PrefsManager.getLastUpdateTime() > 0 }
        assertTrue(PrefsStore.instance.getBoolean("ONLINE_AD_LX", false))
        val main = openMain()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.nav_lx).visibility)
        WTable.instance.saveWord(Word(0, "мост", "мост", "桥", "", "", 1))
        main.search("мост")
        main.pageView().tap("俄语维基词典")
        assertEquals("https://ru.wiktionary.org/", shadowOf(main).nextStartedActivity.dataString)
        PrefsStore.instance.putString("ONLINE_AD_HO", "{}")
        main.search("мост")
        assertTrue(shadowOf(main.pageView()).lastLoadDataWithBaseURL.data.contains("<div id='bn' onclick=\"had()\"></div>"))
    }

    @Test
    fun aNewerVersionIsDownloadedAndOfferedToTheInstallerAnEqualOneIsNot() {
        File(StandIn.data, "apk").mkdirs()
        // The file written here is 5000 bytes long. The download lands as 7.2.apk in the app's
        // external apk folder, and the await waits for that full length.
        StandIn.file("apk/russiantool-7.2.apk").writeBytes(ByteArray(5000) { it.toByte() })
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        AppUpdater.fetchAppInfo(settings)
        StandIn.await { settings.supportFragmentManager.findFragmentByTag("updateapp") != null }
        val dialog = settings.supportFragmentManager.findFragmentByTag("updateapp") as UpdateDialog
        dialog.requireView().findViewById<View>(R.id.update_id_ok).performClick()
        val download = shadowOf(settings).nextStartedService
        assertEquals(DownService::class.java.name, download.component!!.className)
        // Robolectric does not run started services by itself, so the intent from the OK button is
        // used to build DownService here and its command is run directly. The installer is then
        // started from the application context.
        Robolectric.buildService(DownService::class.java, download).create().startCommand(0, 1)
        val apk = File(app.getExternalFilesDir("apk"), "7.2.apk")
        StandIn.await { apk.length() == 5000L }
        val install = shadowOf(app).nextStartedActivity
        // Cutting the last two path segments must leave only the file provider's authority. So the
        // URI has exactly two segments after it, such as a root name and the file name.
        assertEquals("content://com.cyleto.russiantool.fileprovider", install.data.toString().substringBeforeLast("/").substringBeforeLast("/"))

        PrefsManager.setUpdateInfo("")
        // version=71 is written only for this second check and is deleted in finally, so later
        // tests don't see it. The fetch must then end in the 已是最新版本 toast.
        StandIn.file("settings.properties").writeText("version=71\n")
        try {
            AppUpdater.fetchAppInfo(settings)
            StandIn.await { ShadowToast.getTextOfLatestToast() == "已是最新版本" }
        } finally {
            StandIn.file("settings.properties").delete()
        }
    }

    @Test
    fun pronounceFetchesTheAudioOnceAndPlaysTheCachedFile() {
        val audio = File(app.getExternalFilesDir("tts"), "мост.mp3")
        // Robolectric's shadow player needs media info for a source before it can prepare it, here
        // 100 ms with no preparation delay. The create listener collects every player so their
        // states can be counted.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.absolutePath), ShadowMediaPlayer.MediaInfo(100, 0))
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        WTable.instance.saveWord(Word(0, "мост", "мост", "桥", "", "", 1))
        val main = openMain()
        main.search("мост")
        val music = main.result().requireView().findViewById<View>(R.id.home_word_view_music)
        music.performClick()
        StandIn.await { players.any { it.state == ShadowMediaPlayer.State.STARTED } }
        // The second click runs inside StandIn.down. A second started player and an unchanged
        // modification time show the stored mp3 is played again, not fetched again.
        val cached = audio.lastModified()
        StandIn.down { music.performClick() }
        ShadowLooper.idleMainLooper()
        assertEquals(2, players.count { it.state == ShadowMediaPlayer.State.STARTED })
        assertEquals(cached, audio.lastModified())
        // Text that doesn't start with a small Cyrillic letter streams from the TTS address, encoded.
        val phrase = DataSource.toDataSource("https://fanyi.baidu.com/gettts?lan=ru&spd=3&source=web&text=%D0%9D%D0%BE%D0%B2%D1%8B%D0%B9+%D0%B3%D0%BE%D0%B4")
        ShadowMediaPlayer.addMediaInfo(phrase, ShadowMediaPlayer.MediaInfo(100, 0))
        TtsManager.speak("Новый год", true)
        ShadowLooper.idleMainLooper()
        assertEquals(ShadowMediaPlayer.State.STARTED, players.last().state)
    }

    @Test
    fun aStoredUserIsRefreshedAtHomeStartAndADeadTokenLogsOut() {
        // The stored user claims vip 8, and opening home must replace that with money "0" and vip
        // 0 for the token StandIn.register issued. A token that was never registered then ends
        // with no stored user.
        val token = StandIn.register("ivan", "secret").token!!
        fun storeVip(token: String) = PrefsManager.saveUserInfo(UserInfo().apply {
            this.token = token; userName = "ivan"; vip = 8; vipEnd = 2; sysTime = 1
        })
        storeVip(token)
        openMain()
        StandIn.await { PrefsManager.getUserInfo()?.money == "0" }
        assertEquals(0, PrefsManager.getUserInfo()!!.vip)
        storeVip("dead")
        openMain()
        StandIn.await { PrefsManager.getUserInfo() == null }
    }
}

/*
 * Tests the settings screen and the screens reached from it: fonts, update check, feedback, tools,
 * pinyin, about and web pages, permissions, the offline word pack and the floating clipboard
 * lookup. setUp starts the local dictionary server, runs io Rx work inline and grants storage
 * permission. Screens are built with open, and the intents they start are popped from
 * Robolectric's record and used to build the next screen or to check where the app went. Two tests
 * build their own HttpServer or zip file instead of using the dictionary server. Results that need
 * a server reply are awaited.
 */
package com.cyleto.russiantool.core.common

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ViewAnimator
import com.cyleto.lib.progresslayout.DownloadProgressButton
import com.cyleto.russiantool.R
import com.cyleto.russiantool.StandIn
import com.cyleto.russiantool.core.account.PermissionSettingActivity
import com.cyleto.russiantool.core.home.MainActivity
import com.cyleto.russiantool.core.home.openMain
import com.cyleto.russiantool.core.home.search
import com.cyleto.russiantool.db.WTable
import com.cyleto.russiantool.helper.FileDownloader
import com.cyleto.russiantool.helper.FontManager
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.helper.ResourcePackDownloader
import com.cyleto.russiantool.model.Word
import com.cyleto.russiantool.service.ClipboardService
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import net.lingala.zip4j.core.ZipFile
import net.lingala.zip4j.model.ZipParameters
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.zip.GZIPOutputStream

@RunWith(RobolectricTestRunner::class)
class CommonJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandIn.start()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Storage is granted up front; the permissions test relies on it showing as granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * Setting the class on the given intent lets an intent taken from another screen open the
     * target with its extras.
     */
    private fun <T : Activity> open(activity: Class<T>, intent: Intent = Intent()) =
        Robolectric.buildActivity(activity, intent.setClass(app, activity)).setup().get()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Pops the next started intent, so each call consumes one.
     */
    private fun Activity.started() = shadowOf(this).nextStartedActivity

    private fun Activity.startedScreen() = started().component!!.className

    @Test
    fun settingsAreStoredAndTheOtherScreensFollowThem() {
        // The top history area starts out shown, so the toggle below hides it.
        PrefsManager.setHistoryTopHidden(false)
        val settings = open(SettingActivity::class.java)
        val remind = PrefsManager.isAutoSaveEnabled()
        // The toggle flips whichever value was stored, hence the comparison with the negated
        // earlier value.
        settings.click(R.id.setting_save)
        assertEquals(!remind, PrefsManager.isAutoSaveEnabled())
        settings.click(R.id.setting_history_top)
        // A newly opened MainActivity reads the setting when it is created.
        assertEquals(View.GONE, open(MainActivity::class.java).findViewById<View>(R.id.history_top).visibility)
        // Toggling again restores the visible history top.
        settings.click(R.id.setting_history_top)

        WTable.instance.saveWord(Word(0, "книга", "кни^га", "书", "", "", 1))
        val main = openMain()
        main.search("книга")
        val seek = settings.findViewById<SeekBar>(R.id.sb_word_size_setting)
        seek.progress = 130
        // Setting progress in code does not call onStopTrackingTouch, so the listener is called
        // directly.
        shadowOf(seek).onSeekBarChangeListener.onStopTrackingTouch(seek)
        ShadowLooper.idleMainLooper()
        // The already-open main screen's WebView takes the new size as its textZoom.
        assertEquals(130, main.findViewById<WebView>(R.id.home_word_view_wv).settings.textZoom)

        settings.click(R.id.settiing_privacy)
        assertEquals(WebActivity::class.java.name, settings.startedScreen())
        settings.click(R.id.settiing_haoping)
        // Rating opens the market details URI for the app's package.
        assertEquals("market://details?id=com.cyleto.russiantool", settings.started().dataString)
    }

    @Test
    fun theChosenFontComesBackAndIsUsed() {
        val settings = open(SettingActivity::class.java)
        settings.click(R.id.mFont)
        // The font picker is started for a result; its intent is copied to build the picker, and
        // receiveResult hands the picker's answer back by hand.
        val ask = shadowOf(settings).nextStartedActivityForResult
        val picker = open(ConfigActivity::class.java, Intent(ask.intent))
        val fonts = picker.findViewById<ListView>(R.id.mListView)
        assertEquals(FontManager.fontNames.size, fonts.adapter.count)
        // Row 1 is the second font, which is stored as fonts/times.ttf.
        fonts.performItemClick(fonts.adapter.getView(1, null, fonts), 1, 1)
        shadowOf(settings).receiveResult(ask.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals("fonts/times.ttf", FontManager.getFontName())
        assertTrue(settings.findViewById<TextView>(R.id.mFont).text.contains("fonts/times.ttf"))
        // The font choice is set back so later tests do not inherit times.ttf.
        FontManager.setFont("系统")
    }

    @Test
    fun theUpdateCheckIsReachedFromSettings() {
        open(SettingActivity::class.java).apply {
            click(R.id.settiing_update)
            // The checking toast appears at once; the update dialog, tagged "updateapp", shows up
            // only after the server answers.
            assertEquals("正在检查...", ShadowToast.getTextOfLatestToast())
            StandIn.await { supportFragmentManager.findFragmentByTag("updateapp") != null }
        }
        // Clears the stored update info so later tests start without it.
        PrefsManager.setUpdateInfo("")
    }

    @Test
    fun feedbackNeedsMessageAndContactAndIsPosted() {
        val feedback = open(FeedbackActivity::class.java)
        // The message is checked first and the contact second, each with its own toast; only the
        // third click posts.
        feedback.click(R.id.feedback_btn)
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())
        feedback.findViewById<EditText>(R.id.feedback_msg).setText("查词很好用")
        feedback.click(R.id.feedback_btn)
        assertEquals("请输入QQ", ShadowToast.getTextOfLatestToast())
        feedback.findViewById<EditText>(R.id.feedback_addr).setText("12345")
        feedback.click(R.id.feedback_btn)
        StandIn.await { ShadowToast.getTextOfLatestToast() == "谢谢您的反馈" }
        // feedback.tsv on the server must hold the message text.
        assertTrue(StandIn.file("feedback.tsv").readText().contains("查词很好用"))
        feedback.click(R.id.mHelpAction)
        assertEquals(WebActivity::class.java.name, feedback.startedScreen())
    }

    @Test
    fun toolsOpenWebToolsShareAndThePinyinTable() {
        val tools = open(ToolActivity::class.java)
        tools.click(R.id.tools_google)
        // The web tool passes its address in the "url" extra.
        assertEquals("http://translate.google.cn/", tools.started().getStringExtra("url"))
        tools.click(R.id.tools_share)
        // Sharing wraps its intent in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, tools.started().action)
        tools.click(R.id.tools_pinyin)
        assertEquals(PinYinToRussianActivity::class.java.name, tools.startedScreen())
    }

    @Test
    fun typedPinyinShowsItsRussianWithVAsUmlautAndALongPressCopies() {
        val pinyin = open(PinYinToRussianActivity::class.java)
        val input = pinyin.findViewById<EditText>(R.id.et_search_pinyintorussian)
        // The field rewrites a typed v as ü, and both syllables appear in Cyrillic in the result.
        input.setText("lv nü")
        assertEquals("lü nü", input.text.toString())
        val result = pinyin.findViewById<TextView>(R.id.tv_result_pinyintorussian)
        assertTrue(result.text.toString(), result.text.contains("люй") && result.text.contains("нюй"))
        // A long press copies the result text, trimmed, to the clipboard.
        result.performLongClick()
        assertEquals(result.text.toString().trim(), app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun aboutShowsTheVersionAndTheWebPageWalksBackThroughItsHistory() {
        val about = open(AboutActivity::class.java)
        assertTrue(about.findViewById<TextView>(R.id.mVersionText).text.contains("7.1"))
        about.click(R.id.notice)
        // The web screen is built from the intent About started.
        val web = open(WebActivity::class.java, about.started())
        val page = web.findViewById<WebView>(R.id.wv_webactivity)
        assertTrue(shadowOf(page).lastLoadedUrl.startsWith("http"))
        // The shadow WebView keeps no history of its own, so canGoBack is forced true; back must
        // then go back in the page and leave the activity open.
        shadowOf(page).setCanGoBack(true)
        web.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(1, shadowOf(page).goBackInvocations)
        assertFalse(web.isFinishing)
    }

    @Test
    fun permissionsShowTheirStateATapOpensTheAppSettingsAndTheReturnRefreshesThem() {
        // Phone state is denied and storage was granted in setUp, so the switchers show 1 and 0.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE)
        val screen = open(PermissionSettingActivity::class.java)
        assertEquals(0, screen.findViewById<ViewAnimator>(R.id.storage_permission_switcher).displayedChild)
        assertEquals(1, screen.findViewById<ViewAnimator>(R.id.phone_permission_switcher).displayedChild)
        // Tapping the phone row opens the app's system details page.
        screen.click(R.id.phone_permission_switcher)
        val settings = screen.started()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // After the permission is granted, even a cancelled result must make the screen refresh
        // the switcher to 0.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null)
        assertEquals(0, screen.findViewById<ViewAnimator>(R.id.phone_permission_switcher).displayedChild)
    }

    @Test
    fun theOfflinePackIsAskedForAndAPartFailingItsMd5IsRefused() {
        // Server data is shared by every test in the JVM, so a nanoTime suffix keeps the name from
        // clashing with an earlier registration.
        PrefsManager.saveUserInfo(StandIn.register("reader" + System.nanoTime(), "pw"))
        File(StandIn.data, "pack").mkdirs()
        // This 2000-byte part, all 7s, is served from the pack directory, and the test expects its
        // check to fail.
        StandIn.file("pack/xos.z01").writeBytes(ByteArray(2000) { 7 })
        val info = open(DBInfoActivity::class.java)
        assertTrue(info.findViewById<TextView>(R.id.mInfo).text.contains("单词量"))
        val button = info.findViewById<DownloadProgressButton>(R.id.mDownloadBtn)
        button.performClick()
        StandIn.await { ShadowToast.getTextOfLatestToast() == "下载失败" }
        // After the failure, the button is back to idle and no part file is left in the external
        // "a" directory.
        assertEquals(DownloadProgressButton.STATE_IDLE, button.state)
        assertFalse(File(app.getExternalFilesDir("a"), "xos.z01").exists())
    }

    @Test
    fun aPackPartIsSavedAsItsContentWhereTheServerCouldCompressIt() {
        val part = ByteArray(5000) { (it % 7).toByte() }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The handler gzips the body only when the request accepts gzip and then sets
        // Content-Encoding; either way the saved file must equal the raw 5000 bytes.
        server.createContext("/") { ex ->
            val gzip = ex.requestHeaders.getFirst("Accept-Encoding")?.contains("gzip") == true
            val body = if (!gzip) part else ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(part) } }.toByteArray()
            if (gzip) ex.responseHeaders.add("Content-Encoding", "gzip")
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val file = File("target/xos.z01")
            FileDownloader.download("http://127.0.0.1:${server.address.port}/xos.z01", file, null)
            assertArrayEquals(part, file.readBytes())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun theUnpackStepTakesTheWordFileOutOfThePack() {
        val dir = File("target/pack-test").apply { deleteRecursively(); mkdirs() }
        // 120000 bytes cycling through 0 to 250 are zipped into xos.zip as xo.rus, and the loose
        // copy is deleted so only the pack holds them.
        val words = File(dir, "xo.rus").apply { writeBytes(ByteArray(120_000) { (it % 251).toByte() }) }
        ZipFile(File(dir, "xos.zip")).addFile(words, ZipParameters())
        val packed = words.readBytes()
        words.delete()
        var unpacked = false
        ResourcePackDownloader.unzip(object : ResourcePackDownloader.CompletionListener {
            override fun onSuccess() { unpacked = true }
            override fun onError() {}
        }, dir)
        // The success flag is read only after idling the main looper.
        ShadowLooper.idleMainLooper()
        assertTrue(unpacked)
        // The extracted word file must appear as a.rus with exactly the original bytes.
        assertArrayEquals(packed, File(dir, "a.rus").readBytes())
    }

    @Test
    fun theFloatingLookupShowsACopiedRussianWordAndTurningItOffStopsIt() {
        // Overlay drawing is allowed, so turning on the floating search can proceed.
        ShadowSettings.setCanDrawOverlays(true)
        val settings = open(SettingActivity::class.java)
        settings.click(R.id.setting_float_window)
        assertTrue(PrefsManager.isFloatSearchEnabled())
        // The service is built from the intent that settings started; creating it sets
        // isServiceRunning.
        val service = Robolectric.buildService(ClipboardService::class.java, shadowOf(app).nextStartedService).create().get()
        assertTrue(ClipboardService.isServiceRunning)
        settings.click(R.id.float_test)
        ShadowLooper.idleMainLooper()
        // The floating result is found among the views added through the window manager, by its
        // text view id, and the test waits for the server's answer to fill it in.
        val window = org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowWindowManagerImpl>(app.getSystemService(android.view.WindowManager::class.java)).views
            .firstNotNullOf { it.findViewById<TextView?>(R.id.home_mini_search_tv) }
        StandIn.await { window.text.contains("动词，未完成体\n工作；劳动") }
        // Turning the option off must record a stop for ClipboardService; stopService is only
        // recorded here, so onDestroy is called by hand.
        settings.click(R.id.setting_float_window)
        assertFalse(PrefsManager.isFloatSearchEnabled())
        assertEquals(ClipboardService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.onDestroy()
        // A new settings screen shows the floating option unchecked.
        assertFalse(open(SettingActivity::class.java).findViewById<CheckBox>(R.id.setting_float_window).isChecked)
    }
}

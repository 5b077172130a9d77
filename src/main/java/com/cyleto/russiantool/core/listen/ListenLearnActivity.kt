/*
 * Shows one listening lesson: its HTML text in a WebView, an audio player bar, a favorite toggle
 * and a switcher for the download state. onCreate reads the bean, queries DownloadManager for a
 * row matching the lesson's file name, binds the content and then shows the current download row.
 * A ContentObserver on that cursor requeries it and reloads the row whenever the download changes.
 * PlayService callbacks move the seek bar, and mSeekBar.isActivated marks a drag in progress so
 * those callbacks don't fight the user's finger. The cursor and the playback listener are released
 * in onDestroy.
 */
package com.cyleto.russiantool.core.listen

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.widget.SeekBar
import com.cyleto.russiantool.R
import com.cyleto.russiantool.audio.AudioPlayer2
import com.cyleto.russiantool.core.account.LoginRegisterActivity
import com.cyleto.russiantool.core.ads.CommonBaseActivity
import com.cyleto.russiantool.core.home.WebViewHelper
import com.cyleto.russiantool.core.home.view.SearchMenuDialog
import com.cyleto.russiantool.download.DownloadInfo
import com.cyleto.ruaide.download.DownloadManager
import com.cyleto.russiantool.helper.FavoriteManager
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.helper.TextFormatter
import com.cyleto.russiantool.model.ListenBean
import com.cyleto.russiantool.model.PlayFile
import com.cyleto.russiantool.service.PlayService
import kotlinx.android.synthetic.main.activity_listen_learn.*
import java.io.File

class ListenLearnActivity : CommonBaseActivity(), PlayService.PlaybackListener, SeekBar.OnSeekBarChangeListener {
    private lateinit var bean: ListenBean // 当前 Bean 对象
    private var duration: Int = 0         // 音频时长（毫秒）
    private var position: Int = 0         // 当前播放位置（毫秒）
    /**
     * This stays null when the query returns null, and every use goes through ?., so download
     * status then never updates.
     */
    private var cursor: Cursor? = null    // 下载管理 Cursor

    // Cursor 变化监听：当下载状态变化时更新 UI
    private val contentObserver = object : android.database.ContentObserver(android.os.Handler()) {
        // The cursor is requeried first so that loadCurrentRow reads fresh status and byte counts.
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            cursor?.requery() // 重新查询 Cursor
            notifyCursorChanged() // 通知 UI 刷新
        }
    }

    /**
     * 更新收藏按钮的图标
     * 根据 FavoriteManager 中的收藏状态显示不同的图标
     */
    private fun updateCollectionIcon() {
        if (FavoriteManager.instance.isFavorite(bean)) {
            mColleView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.icon_collectioned, 0, 0, 0
            )
        } else {
            mColleView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.icon_uncollection, 0, 0, 0
            )
        }
    }

    /**
     * 加载课程正文内容
     * 使用 WebViewHelper 渲染 HTML
     */
    private fun bindContent() {
        title = bean.title
        // duration is 0 here for a lesson that isn't downloaded, which leaves the seek bar empty
        // until showDownloadStatus sees a finished file.
        WebViewHelper.loadHtml(mWebView, bean.content, false, false, false)

        // 更新播放控制条
        mSeekBar.max = duration
        mSeekBar.progress = 0
        mPlayText.text = TextFormatter.formatClock(0)
        mTotalText.text = "/${TextFormatter.formatClock(duration)}"
        // The box is checked when PlayService already holds this file, so reopening the screen
        // during playback shows it as playing.
        mCheckBox.isChecked = PlayService.isCurrentItem(bean.getFilePath(this))
        mCheckBox.isEnabled = false
        // This registration is paired with removeListener in onDestroy.
        PlayService.addListener(this)
    }

    /** 开始下载音频文件 */
    private fun startDownload() {
        if (PrefsManager.isLoggedIn()) {
            // Downloading needs a logged-in user, and anyone else is sent to the login screen.
            DownloadDialogFragment.show(supportFragmentManager, bean)
        } else {
            LoginRegisterActivity.Launcher.start(this)
        }
    }

    /** 获取传入的bean和初始持续时间 */
    private fun loadBean() {
        bean = intent.getSerializableExtra("bean") as ListenBean
        // The duration is read from the file only if it is already on disk. Otherwise it stays 0
        // until a successful download is seen.
        duration = if (bean.isDownloaded(this)) {
            AudioPlayer2.getDuration(bean.getFilePath(this))
        } else {
            0
        }
        // The query is filtered by this lesson's file name. loadCurrentRow reads only the first
        // matching row.
        val query = DownloadManager.Query().apply { setFilterByFileName(bean.getFileName()) }
        cursor = DownloadManager(contentResolver, packageName).query(query)?.apply {
            registerContentObserver(contentObserver)
        }
    }

    /** 获取保存的bean，并绑定数据 */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadBean()
        setupWebView()
        bindContent()
        updateCollectionIcon() // 初始化收藏图标
        // This runs last because it needs the cursor from loadBean and the views set up above.
        loadCurrentRow()
    }

    //设置WebView
    private fun setupWebView() {
        mWebView.settings.apply {
            setSupportZoom(true)
            textZoom = PrefsManager.getTextZoom()
            useWideViewPort = true
            javaScriptEnabled = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            loadWithOverviewMode = true
            domStorageEnabled = true
        }
        // Page scripts can call rdc.search(word) to open the word lookup dialog.
        mWebView.addJavascriptInterface(JsBridge(), "rdc")
        mCheckBox.isEnabled = false
        // isActivated is used as a "user is dragging" flag, which onProgress checks.
        mSeekBar.isActivated = false
        mSeekBar.setOnSeekBarChangeListener(this)
        mCheckBox.isChecked = false
    }

    //取消监听器，关闭 Cursor
    override fun onDestroy() {
        super.onDestroy()
        // Without these steps, PlayService and the observer would keep calling into a destroyed
        // activity.
        PlayService.removeListener(this)
        cursor?.unregisterContentObserver(contentObserver)
        cursor?.close()
    }

    /**
     * 切换收藏状态
     * 使用 FavoriteManager 进行收藏/取消收藏操作
     */
    private fun toggleCollection() {
        FavoriteManager.instance.toggleFavorite(bean)
        updateCollectionIcon()
    }

    /**
     * 切换播放/停止状态
     */
    private fun togglePlay() {
        val path = bean.getFilePath(this)
        val file = File(path)
        // A file that is missing or no larger than 1000 bytes counts as not downloaded, so a tap
        // starts the download instead. showDownloadStatus uses the same limit.
        if (!file.exists() || file.length() <= 1000) {//未下载
            startDownload()
            return
        }
        mCheckBox.isChecked = !mCheckBox.isChecked
        // Playback resumes from a whole second, for example 12345 ms becomes 12000 ms.
        position = position / 1000 * 1000 // 对齐到整秒
        val playFile = PlayFile(
            path = bean.getFilePath(this),
            progress = position,
            command = if (mCheckBox.isChecked) PlayService.actionPlay else PlayService.actionStop
        )
        PlayService.start(this, playFile)
    }

    // ----------------- 界面事件处理 -----------------
    fun onCollection(view: View) {
        toggleCollection()
    }

    fun onDown(view: View) {
        startDownload()
    }

    fun onPlay(view: View) {
        togglePlay()
    }

    /** 使用JavaScript查询单词 */
    inner class JsBridge {
        @JavascriptInterface
        fun search(word: String) {
            SearchMenuDialog.Launcher.showWordOnly(supportFragmentManager, word)
        }
    }


    override fun onComplete(playFile: PlayFile?) {
        // Only the completion of this lesson's file resets the bar and the play state.
        if (playFile != null && playFile.path == bean.getFilePath(this)) {
            mCheckBox.isChecked = false
            mSeekBar.progress = 0
            position = 0
            mPlayText.text = TextFormatter.formatClock(position)
        }
    }

    /**
     * The seek position is applied only when the drag ends, in onStopTrackingTouch.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mSeekBar.isActivated = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        mSeekBar.isActivated = false
        // For example, 65432 ms is rounded down to 65000 ms.
        position = mSeekBar.progress / 1000 * 1000
        mPlayText.text = TextFormatter.formatClock(position)
        // A seek is sent only when this file is the one loaded in PlayService. Otherwise position
        // is kept for the next togglePlay.
        if (PlayService.isCurrentItem(bean.getFilePath(this))) {
            val playFile = PlayFile(
                path = bean.getFilePath(this),
                progress = position,
                command = PlayService.actionPlay
            )
            PlayService.start(this, playFile)
        }
    }

    private fun loadCurrentRow() {
        cursor?.let { it ->
            if (it.moveToFirst()) {
                // The row's values are copied into a DownloadInfo so that showDownloadStatus works
                // on a snapshot.
                val id = it.getLong(it.getColumnIndex("_id"))
                val title = it.getString(it.getColumnIndex("title"))
                val description = it.getString(it.getColumnIndex("description"))
                val fileName=it.getString(it.getColumnIndex("filename"))
                val status = it.getInt(it.getColumnIndex("status"))
                val totalSize = it.getLong(it.getColumnIndex("total_size"))
                val bytesSoFar = it.getLong(it.getColumnIndex("bytes_so_far"))

                val downloadInfo = DownloadInfo(
                    id = id,
                    title = title,
                    desc = description,
                    fileName = fileName,
                    status = status,
                    totalSize = totalSize,
                    bytesSoFar = bytesSoFar
                )

                showDownloadStatus(downloadInfo)
            }
        }
    }
    //更新显示Listen/Downloading/Downloaded
    private fun showDownloadStatus(downloadInfo: DownloadInfo) {
        // STATUS_RUNNING shows the downloading view. STATUS_SUCCESSFUL shows the finished view, but
        // only after a file check. Any other status shows child 0.
        when (downloadInfo.status) {
            DownloadManager.STATUS_RUNNING -> { // 下载中
                mSwitcher.displayedChild = 1
            }
            DownloadManager.STATUS_SUCCESSFUL -> { // 下载完成
                val path = bean.getFilePath(this)
                val file = File(path)
                if (!file.exists() || file.length() <= 1000) {//文件不存在或不完整
                    mSwitcher.displayedChild = 0
                } else {
                    mSwitcher.displayedChild = 2
                    // The duration is reloaded here because loadBean may have set it to 0 before
                    // the file existed.
                    duration = AudioPlayer2.getDuration(bean.getFilePath(this))
                    mSeekBar.max = duration
                    mTotalText.text = "/${TextFormatter.formatClock(duration)}"
                }
            }
            else -> {
                mSwitcher.displayedChild = 0
            }
        }
    }

    // 下载状态变化时重新读取当前记录
    private fun notifyCursorChanged() {
        this.loadCurrentRow()
    }

    companion object {
        fun start(context: Context?, bean: ListenBean?) {
            // A null context or bean does nothing.
            if (context != null && bean != null) {
                val intent = Intent(context, ListenLearnActivity::class.java).apply {
                    putExtra("bean", bean)
                }
                context.startActivity(intent)
            }
        }
    }

    override fun onStart(playFile: PlayFile?) {
    }
    override fun onStop(playFile: PlayFile?) {
    }
    override fun onProgress(playFile: PlayFile?) {
        if(playFile != null && bean.getFilePath(this)==playFile.path) {
        // Progress updates are skipped while the user drags, so the thumb does not jump back.
        if(!mSeekBar.isActivated) {
            position = playFile.progress
            mSeekBar.progress = position
            mPlayText.text = TextFormatter.formatClock(position)
        }
        }
    }

    override fun getLayoutId() = R.layout.activity_listen_learn
}

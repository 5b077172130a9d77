/*
 * Shows the size and word count of the local word database and lets a signed-in user download and
 * unpack a database pack. refreshInfo counts words and reads the file size on an I/O thread. Back
 * on the main thread it writes the info text and hides the download button once the count passes
 * 50000. Tapping start opens VerifyLoadingDialog, and a result starting with "http" goes to
 * downloadDb. downloadDb feeds progress into the button, unzips into resolveDbDir and refreshes
 * the info. While a download or unzip runs, backEnable is false and the navigation icon is
 * disabled, so back presses are ignored until a callback restores them.
 */
package com.cyleto.russiantool.core.common

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.cyleto.lib.progresslayout.DownloadProgressButton
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.account.LoginRegisterActivity
import com.cyleto.russiantool.core.ads.CommonBaseActivity
import com.cyleto.russiantool.core.home.view.VerifyLoadingDialog
import com.cyleto.russiantool.db.WTable
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.helper.ResourcePackDownloader
import com.cyleto.russiantool.helper.ToastUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File

class DBInfoActivity : CommonBaseActivity(), DownloadProgressButton.OnProgressClickListener {
    /**
     * Written on the I/O thread inside refreshInfo and read on the main thread when the result
     * arrives.
     */
    private var wordCount = 0
    /**
     * Set to false when downloadDb starts. It is set back to true by a download error, either
     * unzip result or a failed verification.
     */
    private var backEnable = true
    private fun setupView() {
        title = "词库"
        findViewById<DownloadProgressButton>(R.id.mDownloadBtn).setOnProgressClickListener(this)
    }

    override fun getLayoutId(): Int =
        R.layout.activity_dbinfo

    @SuppressLint("CheckResult")
    fun refreshInfo() {
        Observable
            .fromCallable {
                wordCount = WTable.instance.countWords()
                "词库大小:" + formatSize(WTable.instance.fileSize) + " \n单词量　:" + wordCount
            }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { info ->
                findViewById<View>(R.id.mDownloadBtn).visibility =
                    if (wordCount > 50000) View.GONE else View.VISIBLE
                (findViewById<View>(R.id.mInfo) as TextView).text = info
            }
    }

    override fun onBackPressed() {
        if (backEnable) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupView()
        refreshInfo()
    }

    override fun onDownloadClick(v: View?) {
    }

    override fun onFinishClick(v: View?) {
    }

    override fun onStartClick(v: View?) {
        VerifyLoadingDialog.show(
            supportFragmentManager,
            object : VerifyLoadingDialog.VerifyCallback {
                override fun onVerified(result: String) {
                    // Only a result starting with "http" is treated as a download address;
                    // anything else shows a failure toast.
                    if (result?.startsWith("http") == true) downloadDb(result)
                    else {
                        ToastUtil.showToast("下载失败")
                        backEnable = true
                    }
                }
            })
    }

    private fun resolveDbDir(): File {
        // Falls back to internal storage when getExternalFilesDir returns null. The download and
        // the unzip are both given this same directory.
        return this.getExternalFilesDir("a") ?: filesDir
    }

    private fun downloadDb(url: String) {
        backEnable = false
        enableNavigationIcon(false)
        ResourcePackDownloader.download(url, object : ResourcePackDownloader.ProgressListener {
            override fun onProgress(progress: Int) {
                val mDownloadBtn = findViewById<DownloadProgressButton>(R.id.mDownloadBtn)
                mDownloadBtn.setState(DownloadProgressButton.STATE_DOWNLOADING)
                mDownloadBtn.setProgress(progress)
            }

            override fun onSuccess() {
                val mDownloadBtn = findViewById<DownloadProgressButton>(R.id.mDownloadBtn)
                mDownloadBtn.setState(DownloadProgressButton.STATE_FINISH)
                // Unzip starts only after the download succeeds and is given the same directory as
                // the download. Back stays disabled until unzip reports success or error.
                ResourcePackDownloader.unzip(object : ResourcePackDownloader.CompletionListener {
                    override fun onError() {
                        backEnable = true
                        enableNavigationIcon(backEnable)
                        ToastUtil.showToast("解压失败")
                        val mDownloadBtn = findViewById<DownloadProgressButton>(R.id.mDownloadBtn)
                        mDownloadBtn.setState(DownloadProgressButton.STATE_IDLE)
                    }

                    override fun onSuccess() {
                        ToastUtil.showToast("解压成功")
                        backEnable = true
                        (findViewById<View>(R.id.mDownloadBtn)).visibility = View.GONE
                        enableNavigationIcon(backEnable)
                        refreshInfo()
                    }
                }, resolveDbDir())
            }

            override fun onError() {
                ToastUtil.showToast("下载失败")
                val mDownloadBtn = findViewById<DownloadProgressButton>(R.id.mDownloadBtn)
                mDownloadBtn.setState(DownloadProgressButton.STATE_IDLE)
                backEnable = true
                enableNavigationIcon(backEnable)
            }
        }, resolveDbDir())
    }

    companion object Launcher {
        // Byte count as a short "k" or "M" size text
        private fun formatSize(size: Long): String {
            var size = size
            // Shifting right by 10 turns bytes into whole KB; above 1024 KB the value switches to
            // MB with two truncated decimals. For example, 5767168 bytes gives 5632 KB; 5632 %
            // 1024 = 512 and 512 * 100 / 1024 = 50, so the result is "5.50M". By contrast, 512000
            // bytes gives "500k", and exactly 1024 KB still prints "1024k".
            if ((size shr 10).also { size = it } > 1024) {
                val hundredths: Int = (size % 1024).toInt() * 100 / 1024
                val mb: Long = size shr 10
                return if (hundredths > 0) "$mb.${hundredths.toString().padStart(2, '0')}M"
                else "${mb}M"
            }
            return "${size}k"
        }

        fun start(activity: Context?) {
            if (activity != null) {
                val userInfo = PrefsManager.getUserInfo()
                // Without stored user info, or with an empty token, the login screen opens instead
                // of this one.
                if (userInfo == null || TextUtils.isEmpty(userInfo.token)) {
                    LoginRegisterActivity.start(activity)
                } else activity.startActivity(Intent(activity, DBInfoActivity::class.java))
            }
        }
    }
}

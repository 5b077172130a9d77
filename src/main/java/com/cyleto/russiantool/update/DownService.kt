/*
 * Downloads an update APK in the background and passes it to the installer. start() sends an
 * intent with updateAction and the AppInfo, and onStartCommand begins a download only while the
 * downloading flag is clear. startDownload splits downurl into a base URL and a path for a
 * Retrofit service and enqueues the call. On a response it writes the body to
 * apk/<versionName>.apk in external files, the same path UpdateDialog checks, and launches
 * installation. On either outcome it clears the flag and stops itself.
 */
package com.cyleto.russiantool.update

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.cyleto.russiantool.helper.AssetCopier
import com.cyleto.russiantool.helper.SystemUtil
import com.cyleto.russiantool.net.ApiClient
import com.cyleto.russiantool.net.ApiService
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.InputStream

class DownService : Service() {
    private var downloading = false

    companion object DownServiceCompanion {
        const val updateAction = "update_app"

        /**
         * A null context or info does nothing.
         */
        fun start(context: Context?, info: AppInfo?) {
            if (context != null && info != null) {
                val intent = Intent(context, DownService::class.java)
                intent.action = updateAction
                intent.putExtra("appinfo", info)
                context.startService(intent)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Uses the same channel id and notification id 1001 as PlayService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("Down", "下载", NotificationManager.IMPORTANCE_MIN)
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
            startForeground(1001, NotificationCompat.Builder(this, "Down").setSmallIcon(android.R.drawable.stat_sys_download).build())
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Requests that arrive while a download is running are dropped, not queued.
        if (intent != null && updateAction == intent.action && !downloading) {
            val extra = intent.getSerializableExtra("appinfo") as AppInfo
            startDownload(extra)
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    private fun startDownload(info: AppInfo) {
        val urlstr = info.downurl
        if (urlstr != null && urlstr.startsWith("http")) {
            downloading = true
            val temp = urlstr.replace("//", "**");
            val index = temp.indexOf("/");
            val baseUrl = urlstr.substring(0, index);
            val url = urlstr.substring(index);
            val call = ApiClient.createService(ApiService::class.java, baseUrl).downloadFile(url)
            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    Log.e("sam", "onResponse ")
                    val body = response.body()
                    // A missing body, a body of 1000 bytes or fewer, or an unknown length (-1)
                    // skips writing and installing, but the service still stops.
                    if (body != null && body.contentLength() > 1000) {
                        // The versionName-based name lets UpdateDialog find this file later and
                        // offer install instead of a new download.
                        val apkFile = File(getExternalFilesDir("apk")!!.absolutePath, info.versionName + ".apk");
                        val stream: InputStream = body.byteStream()
                        AssetCopier.copy(stream, apkFile)
                        SystemUtil.installApk(this@DownService, apkFile);
                    }
                    // Runs for every response, so the flag resets and the service ends whether or
                    // not an APK was written.
                    body?.close()
                    downloading = false
                    stopSelf()
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    downloading = false
                    stopSelf()
                    Log.e("sam", "onFailure ")
                }
            })
        }
    }
}

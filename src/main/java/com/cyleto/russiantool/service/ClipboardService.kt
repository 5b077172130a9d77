/*
 * Foreground service that watches the system clipboard and looks up copied text that starts with a
 * Cyrillic letter through WordSearch, showing the result in a floating overlay window. onCreate
 * posts the foreground notification, registers this instance as the clip listener, and builds the
 * overlay view and its layout parameters once. onPrimaryClipChanged takes the first clip item and
 * hands it to lookupText. lookupText throttles calls, clears the text view, starts the search and
 * re-attaches the overlay, and the search callbacks later fill that same text view. The close
 * button and onDestroy detach the overlay, and the companion starters gate launch on the
 * float-search setting and the overlay permission.
 */
package com.cyleto.russiantool.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.text.Html
import android.text.Spanned
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.Nullable
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.cyleto.russiantool.R
import com.cyleto.russiantool.helper.ClipboardHelper
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.helper.TextFormatter
import com.cyleto.russiantool.helper.ToastUtil
import com.cyleto.russiantool.model.Word
import com.cyleto.russiantool.net.WordSearch

class ClipboardService : Service(), ClipboardManager.OnPrimaryClipChangedListener {

    private var clipboardManager: ClipboardManager? = null

    /**
     * Time in ms of the last accepted lookup; lookupText drops changes that arrive within 500 ms
     * of it.
     */
    private var lastCheckTime: Long = 0

    private var layoutParams: WindowManager.LayoutParams?=null
    private var windowManager: WindowManager? = null
    private var searchTextView: TextView? = null
    private var floatView: View? = null

    companion object {
        /**
         * Set true in onCreate and false in onDestroy; only this class can write it.
         */
        var isServiceRunning = false
            private set

        /**
         * Silent start: returns if float search is off, or on API 23+ if overlay permission is
         * missing. Below API 23 there is no canDrawOverlays check, so it starts directly.
         */
        fun startIfPermitted(context: Context) {
            //未打开自动
            if (!PrefsManager.isFloatSearchEnabled()) {
               return
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(context)) {
                    ContextCompat.startForegroundService(
                        context,
                        Intent(
                            context,
                            ClipboardService::class.java
                        )
                    )
                }
            }else{
                ContextCompat.startForegroundService(
                    context,
                    Intent(
                        context,
                        ClipboardService::class.java
                    )
                )
            }
        }

        /**
         * Interactive start: shows a toast when float search is off. On API 23+ without overlay
         * permission, it shows a toast and opens this package's overlay-permission screen instead
         * of starting.
         */
        fun startWithPrompt(context: Context) {
            //未打开自动
            if (!PrefsManager.isFloatSearchEnabled()) {
                ToastUtil.instance.showToast("请先进入设置开启悬浮查词")
                return
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(context)) {
                    ContextCompat.startForegroundService(
                        context,
                        Intent(
                            context,
                            ClipboardService::class.java
                        )
                    )
                    ClipboardHelper.instance.copyToClipboard(context, "работать");
                }else{
                    //没有权限
                    ToastUtil.instance.showToast("请先开启悬浮窗权限")

                    context.startActivity(
                        Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + context.packageName)
                        )
                    )
                }
            }else{
                ContextCompat.startForegroundService(
                    context,
                    Intent(
                        context,
                        ClipboardService::class.java
                    )
                )
                ClipboardHelper.instance.copyToClipboard(context, "работать");
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        isServiceRunning = true

        // From API 26 a service started with startForegroundService must call startForeground, so
        // a minimal-importance channel and notification are built here. On older versions
        // ContextCompat starts it as a plain service, and no notification is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val builder: NotificationCompat.Builder
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel("Clip", "复制", NotificationManager.IMPORTANCE_MIN)
            manager.createNotificationChannel(channel)
            builder = NotificationCompat.Builder(this, "Clip").setSmallIcon(android.R.drawable.ic_menu_search)
            val notification = builder.build() //生成通知
            // 设置为前台服务
            startForeground(1001, notification)
        }
        clipboardManager = applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (clipboardManager != null) {
            // Removing before adding keeps this instance registered at most once.
            clipboardManager!!.removePrimaryClipChangedListener(this)
            clipboardManager!!.addPrimaryClipChangedListener(this)
        }
        //新建悬浮窗
        windowManager = applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Inflated once with no parent; the same view is detached and re-added for every lookup.
        floatView = LayoutInflater.from(this).inflate(R.layout.float_mini_search, null, false)
        searchTextView = floatView!!.findViewById(R.id.home_mini_search_tv)
        layoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        // App overlay windows need TYPE_APPLICATION_OVERLAY above API 25; older versions use
        // TYPE_TOAST.
        layoutParams?.type = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_TOAST
        layoutParams?.format = PixelFormat.RGBA_8888
        layoutParams?.flags =
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or  // 可以响应事件之外的其他窗口
                    // NOT_FOCUSABLE leaves keyboard focus with the app underneath.
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        layoutParams?.gravity =  Gravity.CENTER  //居中显示

        val resources: Resources = getApplicationContext().getResources()
        val displayMetrics: DisplayMetrics = resources.getDisplayMetrics()
        // The size is fixed at creation from the current display. For example, 1080×2340 px gives
        // an 864×1404 px window, and later rotation does not resize it.
        layoutParams?.width = (displayMetrics.widthPixels * 0.8f).toInt()
        layoutParams?.height = (displayMetrics.heightPixels * 0.6f).toInt()

        //关闭按钮
        floatView!!.findViewById<View>(R.id.close).setOnClickListener {
            try {
                // removeView throws on a view that is not attached, so removal happens only while
                // it has a parent.
                if (floatView!!.parent != null) {
                    windowManager!!.removeView(floatView)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        Log.e("sam", "ClipboardService onCreate: ")

    }

    override fun onDestroy() {
        super.onDestroy()
        isServiceRunning = false
        if (clipboardManager != null) {
            clipboardManager!!.removePrimaryClipChangedListener(this)
        }
        // Detaches the overlay so the window does not outlive the service.
        if (floatView?.parent != null) {
            windowManager?.removeView(floatView)
        }
        Log.e("sam", "ClipboardService onDestroy: ")

    }

    @Nullable
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onPrimaryClipChanged() {
        try {
            Log.e("sam", "onPrimaryClipChanged: ")
            // Without overlay permission on API 23+, each clip change opens the permission
            // settings and skips the lookup. NEW_TASK is needed because a Service is not an
            // Activity context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this@ClipboardService)) {
                    //需要去申请权限
                    startActivity(
                        Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())
                        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                    return
                }
            }
            val cm: ClipboardManager = clipboardManager!!
            val clip: ClipData? = cm.primaryClip ?: return

            if (clip!!.itemCount > 0) {
                // 获取剪切板的内容
                val key: String
                val item: ClipData.Item = clip.getItemAt(0)
                // Only item 0 is read; an item without text yields an empty key and is skipped.
                key = if (item.text == null) {
                    ""
                } else {
                    item.text.toString()
                }

                if (key.isNotEmpty()) {
                    // For example, "работать" is looked up and "hello" is ignored.
                    if (TextFormatter.instance.startsWithCyrillicLetter(key)) {
                        //是俄文
                        lookupText(key)

                    }

                }
                Log.e("sam", "onPrimaryClipChanged: key: $key")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun lookupText(key:String) {
        val now: Long = System.currentTimeMillis()
        // Throttle: if the last accepted lookup was at 10,000 ms, a change at 10,400 returns here
        // and one at 10,501 proceeds.
        if (now - lastCheckTime <= 500) {
            return
        }

        // Checked on every lookup, so turning float search off stops popups while the service
        // keeps running.
        if (!PrefsManager.isFloatSearchEnabled()) {
            return
        }
        // Stamped only after the setting check passes, so a disabled setting does not start a
        // throttle window.
        lastCheckTime = now

        if (key.isEmpty()) {
            return
        }
        // Clears the previous result so it is not shown while the new search runs.
        searchTextView!!.text = ""
        // The callbacks set the TextView directly, which Android allows only on the main thread.
        WordSearch.search(key, object : WordSearch.SearchListener {
            override fun onFound(word: String?, result: Word?) {
                if (word != null && result != null) {
                    searchTextView!!.text = buildResultText(word, result)
                } else {
                    searchTextView!!.text = ("没有找到相关内容。")
                }
            }

            override fun onNotFound(word: String?) {
                searchTextView!!.text = ("没有找到相关内容。")
            }

            // On failure the view keeps the empty text set above.
            override fun onFailed(word: String?) {
            }
        })



        try {
            // Adding a view that is already attached throws, so it is detached first. This also
            // brings the overlay back after the close button removed it.
            if (floatView?.parent != null) {
                windowManager!!.removeView(floatView)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }



        try {
            // Shown straight away, so it may show empty text until a callback fills it.
            windowManager!!.addView(floatView, layoutParams)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds HTML from the copied text and the dictionary entry, then converts it with
     * Html.fromHtml.
     */
    private fun buildResultText(key: String, result: Word): Spanned {
        val sb = StringBuilder()
        // Compared case-insensitively. Copying "работает" for indexword "работать" adds the
        // prefix, and a null indexword becomes "", which every key starts with.
        if (!key.startsWith(result.indexword ?: "", ignoreCase = true)) {
            // 输入是变格或其他
            sb.append("原形：")
        }
        // The stressed headword comes first, then a blank line, then the translation with newlines
        // turned into <br/> so they survive the HTML conversion.
        sb.append(TextFormatter.instance.highlightStress(result.word))
            .append("<br/><br/>")
            .append(
                result.translation?.replace("\n", "<br/>")
            )
        return Html.fromHtml(sb.toString())
    }
}

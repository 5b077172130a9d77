/*
 * Plays one audio file at a time from a service that is driven by intents. start() puts a PlayFile
 * into an intent, and onStartCommand passes it to handleIntent, which turns a toggle into play or
 * stop and then dispatches it. The playing flag, currentItem and the listener list live in the
 * companion, so UI code can query state and register listeners without binding. Each playback
 * start launches a ProgressThread that posts to ProgressHandler once a second. The handler copies
 * the player position into currentItem.progress and calls onProgress on every listener.
 */
package com.cyleto.russiantool.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Message
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.cyleto.russiantool.audio.AudioPlayer2
import com.cyleto.russiantool.model.PlayFile

class PlayService : Service(), MediaPlayer.OnCompletionListener {
    private lateinit var player: AudioPlayer2
    /**
     * Id of the most recently started ProgressThread; an older thread sees a different id on its
     * next loop check and exits.
     */
    private var progressThreadId = 0L
    private lateinit var handler: ProgressHandler

    companion object PlayServiceCompanion {
        const val extraFileKey = "file"
        private var playing = false
        /**
         * Kept after stop and completion, so listeners still receive the last item in onStop and
         * onComplete.
         */
        private var currentItem: PlayFile? = null;
        const val actionPlay = 0
        const val actionStop = 1
        /**
         * Toggle commands never reach the dispatch as-is: handleIntent rewrites them to actionStop
         * when playing, else actionPlay.
         */
        private const val actionToggle = 2
        private val listeners = ArrayList<PlaybackListener>()

        fun isPlaying() = playing

        /**
         * Uses startForegroundService, which on O and later is matched by the startForeground call
         * in onCreate.
         */
        fun start(context: Context, item: PlayFile) {
            val intent = Intent(context, PlayService::class.java)
            intent.putExtra(extraFileKey, item)
            ContextCompat.startForegroundService(context, intent)
        }

        fun addListener(listener: PlaybackListener?) {
            if (listener != null) {
                listeners.add(listener)
            }
        }

        fun removeListener(listener: PlaybackListener?) {
            if (listener != null) {
                listeners.remove(listener)
            }
        }

        /**
         * False whenever playback is off or either path is null, so a paused or finished item
         * never counts as current.
         */
        fun isCurrentItem(path: String?): Boolean {
            return isPlaying() && path != null && currentItem != null && path == currentItem!!.path
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null;

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later a foreground service needs a channel and a notification, created here
            // before startForeground.
            val channel = NotificationChannel("Down", "下载", NotificationManager.IMPORTANCE_MIN)
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
            startForeground(1001, NotificationCompat.Builder(this, "Down").setSmallIcon(android.R.drawable.ic_media_play).build())
        }
        player = AudioPlayer2()
        handler = ProgressHandler()
        player.setOnCompletionListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing playing makes any ProgressThread leave its loop and makes isPlaying() report
        // false to UI code.
        playing = false
        player.stop()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        handleIntent(intent)
        return super.onStartCommand(intent, flags, startId)
    }

    private fun handleIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        val extra = intent.getSerializableExtra(extraFileKey)
        if (extra is PlayFile) {
            // Mutates the received PlayFile so the dispatch below sees a concrete play or stop
            // command.
            if (extra.command == actionToggle) {
                extra.command = if (playing) actionStop else actionPlay
            }
            // Any other command value is ignored.
            when (extra.command) {
                actionPlay -> startPlayback(extra)
                actionStop -> stopPlayback()
            }
        }
    }

    /**
     * Listeners get onStart before the player begins; both branches resume from item.progress and
     * start a fresh progress thread, and the first also stops the current track first.
     */
    private fun startPlayback(item: PlayFile) {
        currentItem = item
        playing = true
        notifyStart()
        if (player.isPlaying) {
            player.stop()
            player.play(currentItem!!.path, currentItem!!.progress)
            ProgressThread().apply {
                progressThreadId = this.id
            }.start()
        } else {
            player.play(currentItem!!.path, currentItem!!.progress)
            ProgressThread().apply {
                progressThreadId = this.id
            }.start()
        }
    }

    /**
     * Listeners are notified before the player stops, while currentItem still names the stopped
     * file.
     */
    private fun stopPlayback() {
        playing = false
        notifyStop()
        player.stop()
    }

    private fun notifyStart() {
        if (listeners.isNotEmpty()) {
            for (listener in listeners) {
                listener.onStart(currentItem)
            }
        }
    }

    private fun notifyStop() {
        if (listeners.isNotEmpty()) {
            for (listener in listeners) {
                listener.onStop(currentItem)
            }
        }
    }

    private fun notifyProgress() {
        if (listeners.isNotEmpty()) {
            for (listener in listeners) {
                listener.onProgress(currentItem)
            }
        }
    }

    /**
     * Natural end clears playing and calls onComplete, not onStop, so listeners can tell
     * completion apart from a stop request.
     */
    override fun onCompletion(mp: MediaPlayer) {
        playing = false
        if (listeners.isNotEmpty()) {
            for (listener in listeners) {
                listener.onComplete(currentItem)
            }
        }
    }

    inner class ProgressThread : Thread() {
        override fun run() {
            super.run()
            // Exits once a newer thread has started, the service-wide flag clears, or the player
            // itself stops.
            while (this@ProgressThread.id == progressThreadId && isPlaying() && player.isPlaying) {
                try {
                    // Sleeps before posting, so the first progress update arrives about one second
                    // after playback starts; an interrupt is only logged and the loop goes on.
                    sleep(1000)
                    handler.sendEmptyMessage(0)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Created in onCreate, so the no-arg Handler binds to the main looper and listener callbacks
     * run on the main thread.
     */
    private inner class ProgressHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Messages queued before a stop are dropped here instead of overwriting progress.
            if (isPlaying()) {
                currentItem!!.progress = player.position
                notifyProgress()
            }
        }
    }

    /**
     * Every callback may receive null if no item has been started yet.
     */
    interface PlaybackListener {
        fun onStart(item: PlayFile?)
        fun onProgress(item: PlayFile?)
        fun onStop(item: PlayFile?)
        fun onComplete(item: PlayFile?)
    }
}

package com.cyleto.russiantool.audio

import android.media.MediaMetadataRetriever
import android.media.MediaPlayer

/**
 * Plays one local file at a time with android.media.MediaPlayer. play() stops what was playing
 * before, prepares the new file synchronously and starts it at the given position, so isPlaying is
 * already true when play() returns.
 */
class AudioPlayer2 {
    private var player: MediaPlayer? = null
    private var completionListener: MediaPlayer.OnCompletionListener? = null

    val isPlaying: Boolean
        get() = try {
            player?.isPlaying ?: false
        } catch (e: IllegalStateException) {
            false
        }

    /**
     * Current position in milliseconds, 0 when nothing is loaded.
     */
    val position: Int
        get() = try {
            player?.currentPosition ?: 0
        } catch (e: IllegalStateException) {
            0
        }

    fun setOnCompletionListener(listener: MediaPlayer.OnCompletionListener) {
        completionListener = listener
        player?.setOnCompletionListener(listener)
    }

    fun play(path: String?, progressMs: Int) {
        stop()
        if (path == null) return
        val mp = MediaPlayer()
        try {
            mp.setDataSource(path)
            mp.setOnCompletionListener(completionListener)
            mp.prepare()
            if (progressMs > 0) {
                mp.seekTo(progressMs)
            }
            mp.start()
            player = mp
        } catch (e: Exception) {
            e.printStackTrace()
            mp.release()
        }
    }

    fun stop() {
        val mp = player ?: return
        player = null
        try {
            if (mp.isPlaying) {
                mp.stop()
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        mp.release()
    }

    companion object {
        /**
         * Duration of the file in milliseconds, 0 when it cannot be read.
         */
        fun getDuration(path: String?): Int {
            if (path == null) return 0
            val retriever = MediaMetadataRetriever()
            return try {
                retriever.setDataSource(path)
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toInt() ?: 0
            } catch (e: Exception) {
                0
            } finally {
                try {
                    retriever.release()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}

package com.cyleto.russiantool.audio

import android.media.AudioManager
import android.media.MediaPlayer

/**
 * Streams one URL at a time with android.media.MediaPlayer. A new call releases the previous
 * player; a finished or failed stream releases itself.
 */
object BackgroundPlayer {
    private var player: MediaPlayer? = null

    fun play(url: String) {
        release()
        val mp = MediaPlayer()
        player = mp
        try {
            @Suppress("DEPRECATION")
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mp.setDataSource(url)
            mp.setOnPreparedListener { it.start() }
            mp.setOnCompletionListener { if (player === it) release() }
            mp.setOnErrorListener { p, _, _ ->
                if (player === p) release()
                true
            }
            mp.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
            release()
        }
    }

    private fun release() {
        player?.release()
        player = null
    }
}

/*
 * Plays a local audio file once, using a new player for each call. play sets the source and
 * listeners, then prepares in the background. The prepared listener starts playback, and the
 * completion listener releases the player, so a player that reaches the end frees itself. The
 * object keeps no state between calls.
 */
package com.cyleto.russiantool.audio

import com.pili.pldroid.player.PLMediaPlayer
import com.pili.pldroid.player.PLOnCompletionListener
import com.pili.pldroid.player.PLOnPreparedListener
import com.cyleto.russiantool.App
import java.io.File

object AudioPlayer {

    fun play(file: File) {
        // Declared outside the try so that the catch can release a player that was created before
        // a later step threw.
        var player: PLMediaPlayer? = null
        try {
            player = PLMediaPlayer(App.getContext())
            player.setDataSource(file.absolutePath)
            player.setOnPreparedListener(PreparedListener(player))
            player.setOnCompletionListener(CompletionListener(player))
            // Preparation is asynchronous. Setup errors are printed and release the player, so a
            // bad file plays nothing and does not throw.
            player.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
            player?.release()
        }
    }

    class PreparedListener(private val player: PLMediaPlayer) : PLOnPreparedListener {
        override fun onPrepared(preparedTime: Int) {
            player.start()
        }
    }

    class CompletionListener(private val player: PLMediaPlayer) : PLOnCompletionListener {
        override fun onCompletion() {
            player.release()
        }
    }
}

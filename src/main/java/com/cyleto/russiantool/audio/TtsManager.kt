/*
 * Speaks a word by choosing between a cached mp3, a download through the app API and streaming
 * from a remote URL. speak sends Cyrillic words to the cache in the external files tts directory
 * and sends everything else straight to the streaming URL. A cache miss starts a download only
 * when isOnline is true. TtsCallback writes the body into the cache and calls speak again with
 * isOnline false, so a second miss cannot start another download. Every failure path in the
 * callback falls back to streaming.
 */
package com.cyleto.russiantool.audio

import com.cyleto.russiantool.App
import com.cyleto.russiantool.helper.AssetCopier
import com.cyleto.russiantool.helper.TextFormatter
import com.cyleto.russiantool.net.ApiClient
import com.cyleto.russiantool.net.ApiService
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.net.URLEncoder

object TtsManager {

    private var ttsBaseUrl = "https://fanyi.baidu.com/gettts?lan=ru&spd=3&source=web&text="

    fun speak(word: String, isOnline: Boolean) {
        if (TextFormatter.isCyrillic(word)) {
            // Play the cached file, or download it first when allowed.
            val ttsDir = App.getContext().getExternalFilesDir("tts")
            // With no external files directory nothing plays, even when the call is online.
            if (ttsDir != null) {
                val audio = File(ttsDir, "${word}.mp3")
                if (audio.exists()) {
                    playFile(audio)
                } else if (isOnline) {
                    fetchAudio(word)
                }
            }
        } else {
            playUrl(word)
        }
    }

    private fun playUrl(word: String) {
        // Encoding as UTF-8 keeps spaces and non-ASCII letters valid in the query; for example, a
        // space becomes +.
        BackgroundPlayer.play(ttsBaseUrl + URLEncoder.encode(word, "UTF-8"))
    }

    private fun playFile(audio: File) {
        AudioPlayer.play(audio)
    }

    private fun fetchAudio(word: String) {
        ApiClient.createService(ApiService::class.java, ApiClient.getBaseUrl())
                .textToSpeech(word)
                .enqueue(TtsCallback(word))
    }

    class TtsCallback(private val word: String) : Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            try {
                if (response.isSuccessful && response.body() != null) {
                    val body = response.body()
                    // A body of 100 bytes or fewer, or one of unknown length (contentLength -1),
                    // is not cached, and the word is streamed instead.
                    if (body != null && body.contentLength() > 100) {
                        val ttsDir = App.getContext().getExternalFilesDir("tts")
                        if (ttsDir != null) {
                            // The file is named after the word, so the following speak call finds
                            // it and plays it from disk.
                            val stream = body.byteStream()
                            val audio = File(ttsDir, "${word}.mp3")
                            AssetCopier.copyStream(stream, audio)
                            speak(word, false)
                        }
                    } else {
                        playUrl(word)
                    }
                } else {
                    playUrl(word)
                }
            } catch (e: Exception) {
                playUrl(word)
            }
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            playUrl(word)
        }
    }
}

/*
 * Downloads a URL with an HTTP GET into a local file on the calling thread, and reports the
 * length, the running byte count, completion or failure to an optional listener. download blocks
 * until the whole body is written, so it belongs off the main thread. The listener gets onLength
 * once, then onProgress after each chunk, then onComplete, or onError if any step throws.
 * SimpleDownloadListener turns those byte counts into whole-percent callbacks.
 */
package com.cyleto.russiantool.helper

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

object FileDownloader {

    interface DownloadListener {
        fun onProgress(downloadedBytes: Long)
        fun onComplete()
        fun onError(e: Exception)
        fun onLength(length: Long)
    }

    /**
     * Keeps the reported total and the last percent sent, so onPercent fires only when the whole
     * percent rises. For example, 51,200 of 204,800 bytes gives 25, and later repeats of 25 are
     * dropped. A total of zero or less, such as the -1 reported for an unknown length, suppresses
     * percentages entirely.
     */
    open class SimpleDownloadListener : DownloadListener {
        private var totalLength: Long = 0
        private var lastPercent = 0

        override fun onLength(length: Long) {
            totalLength = length
        }

        override fun onProgress(downloadedBytes: Long) {
            if (totalLength > 0) {
                val percent = (downloadedBytes * 100 / totalLength).toInt()
                if (percent > lastPercent) {
                    onPercent(percent)
                    lastPercent = percent
                }
            }
        }

        override fun onComplete() {}
        override fun onError(e: Exception) {}
        open fun onPercent(percent: Int) {}
    }

    private var bufferSize = 200 * 1024

    fun download(urlStr: String, file: File, listener: DownloadListener?) {
        var conn: HttpURLConnection? = null
        try {
            val url = URL(urlStr)
            conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.doOutput = false
            conn.connectTimeout = 60000
            conn.readTimeout = 60000
            conn.setRequestProperty("Connection", "Keep-Alive")
            conn.setRequestProperty("Charset", "UTF-8")
            // Asking for identity encoding keeps the body uncompressed, so contentLength matches
            // the bytes actually read.
            conn.setRequestProperty("Accept-Encoding", "identity")
            conn.connect()

            val totalLength = conn.contentLength.toLong()
            listener?.onLength(totalLength)

            var downloaded = 0L
            val input: InputStream = conn.inputStream
            if (file.exists()) file.delete()
            val fos = FileOutputStream(file)
            val buf = ByteArray(bufferSize)
            input.use {
                fos.use {
                    var read = input.read(buf)
                    while (read != -1) {
                        downloaded += read
                        fos.write(buf, 0, read)
                        read = input.read(buf)
                        listener?.onProgress(downloaded)
                    }
                }
            }
            listener?.onComplete()
        } catch (e: Exception) {
            e.printStackTrace()
            listener?.onError(e)
        } finally {
            conn?.disconnect()
        }
    }
}

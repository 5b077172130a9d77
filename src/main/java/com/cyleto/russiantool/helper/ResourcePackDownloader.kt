/*
 * Fetches a resource pack split into ten volumes, checks each against a fixed MD5 list, then
 * extracts it to produce a.rus in the target directory. download and unzip each do their work on
 * the RxJava io scheduler and deliver results on the Android main thread. Download results travel
 * as Int codes: 0–100 is progress, 200 is success and 400 is failure, and ProgressConsumer routes
 * each to the listener. unzip emits a single Boolean and reads the volumes that download wrote, so
 * it expects download to have finished first.
 */
package com.cyleto.russiantool.helper

import android.annotation.SuppressLint
import android.util.Log
import com.qq.e.comm.util.Md5Util
import java.io.File

/**
 * 资源包下载器
 */
object ResourcePackDownloader {

    /**
     * Receives overall progress from 0 to 100, then a success or an error.
     */
    interface ProgressListener {
        fun onProgress(progress: Int)
        fun onSuccess()
        fun onError()
    }

    interface CompletionListener {
        fun onSuccess()
        fun onError()
    }

    //下载和解压

    /**
     * 下载资源包（分卷下载）
     *
     * @param url 资源包基础URL（不含分卷后缀）
     * @param listener 进度回调
     * @param dir 保存目录
     */
    @SuppressLint("CheckResult")
    fun download(url: String, listener: ProgressListener, dir: File) {
        // PartDownloader handles the volumes one after another inside this single subscription on
        // the io thread.
        io.reactivex.Observable.create(PartDownloader(url, dir))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()) //回调是在主线程
            .subscribe(ProgressConsumer(listener))
    }

    /**
     * 合并文件，解压
     */
    @SuppressLint("CheckResult")
    fun unzip(listener: CompletionListener, dir: File) {
        io.reactivex.Observable.create(UnzipSource(dir))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()) //回调是在主线程
            .subscribe(CompletionConsumer(listener))
    }

    //检查文件完整性

    /**
     * 分卷文件的md5
     */
    private val md5Hashes = arrayOf(
        "ffc009dd5d46062eb13ca1487310a913",
        "e07cb826db394df0bd6bc4828f1d68b1",
        "0ee0e69d5274129cb2a705d39752d271",
        "32426905eb345bae1e3a9abe9ca0c261",
        "d96452636097d23e2a550b9b0300336c",
        "cd946e8066fff0ba8549642f8d7c42b3",
        "5ace1b4c0dac19517634a02131efedda",
        "b36eec2ad0cc1e297fb9ce89de043c09",
        "0297c755a7ba61487660e8e3ef825c0d",
        "79314abaf0a710adbfb87074b3985f62"
    )

    init {
        // 未使用
        val extraMd5Hashes = arrayOf(
            "36226f2d131747df3917b096e7f03ac4",
            "52a1ae9e3d33252fa3f37ae6b2e73b0d",
            "72782ad726c150fdc4b6e68d49fe6d1a",
            "ab71eda9b5b4ca78ee23d35c83eda4b9",
            "72d2b522d840c0cbf9671e2a64e0dd8a",
            "8981f7b3e7507647defa84f02f913cb1",
            "5237692535023dd717b6bf4d78e56155",
            "efb9301b2e59e8cae0a235561814ade4",
            "ac1d47f03c04941d22d289020496f2db",
            "21e8554884accfce4dc50a8741821544",
            "e588eee9f4fdce45664c54e8f02c47f3",
            "da89e3d456a8b33a28101321d41fb653",
            "fc63c0dc68b74d1517a2b16bf39d3151",
            "5ab6325006f9b14d4766a221fd9ad879",
            "d4bd1c195908070c6c80ffeed0c4c2d7",
            "1a5c59d50c14aec07497fa53041f682c",
            "bb9061e2047f42d90f98404ba235f843",
            "7eb4edc7546cee58b9532a6af1c3eab4",
            "32fc0a93ba518aa9710106b5acb17ddd",
            "b6c40b108f90d6b9739a88ff4b3e1e88"
        )
    }

    /**
     * 执行md5 检查文件完整性
     *
     * @param index 从0开始
     * @param md5 desire string array
     */
    private fun checkMd5(outputFile: File, index: Int, md5: Array<String>): Boolean {
        // index is the zero-based volume position, so volume n is checked against md5[n - 1].
        val origin = md5[index]
        val target = Md5Util.encode(outputFile)
        Log.e("devlog", "checkMd5: " + outputFile.name + "  -> " + target)
        return origin == target
    }

    private class PartDownloader(private val baseUrl: String, private val saveDir: File) : io.reactivex.ObservableOnSubscribe<Int> {

        override fun subscribe(subscriber: io.reactivex.ObservableEmitter<Int>) {
            checkPart(subscriber, 1)
        }

        private fun checkPart(emitter: io.reactivex.ObservableEmitter<Int>, index: Int) {
            if (index <= 10) {
                // Volumes 1–9 are xos.z01 to xos.z09, and volume 10 is xos.zip.
                val fileName = if (index == 10) "xos.zip" else "xos.z0$index"
                val outputFile = File(saveDir, fileName)

                if (outputFile.exists()) {
                    // An existing volume with a matching MD5 is reused without downloading and
                    // counted as done; for example, volume 4 reports 40 before moving on.
                    if (checkMd5(outputFile, index - 1, md5Hashes)) {
                        emitter.onNext(index * 10)
                        checkPart(emitter, index + 1)
                    } else {
                        //需要删除文件
                        AssetCopier.deleteFile(outputFile)
                        downloadPart(emitter, outputFile, fileName, index)
                    }
                } else {
                    downloadPart(emitter, outputFile, fileName, index)
                }
            } else {
                // All ten volumes are present and verified, so 200 signals success to
                // ProgressConsumer.
                emitter.onNext(200)
            }
        }

        /**
         * FileDownloader.download blocks, and the next volume starts from inside onComplete, which
         * keeps the chain sequential on one thread. A failure emits 400 and stops the chain.
         */
        private fun downloadPart(emitter: io.reactivex.ObservableEmitter<Int>, outputFile: File, fileName: String, index: Int) {
            FileDownloader.download("$baseUrl$fileName", File(saveDir, fileName), object : FileDownloader.SimpleDownloadListener() {
                override fun onComplete() {
                    super.onComplete()
                    Log.e("devlog", "down onComplete: $fileName${System.currentTimeMillis()}")
                    // A downloaded volume that fails the MD5 check is deleted, so the next run
                    // downloads it again.
                    if (!checkMd5(outputFile, index - 1, md5Hashes)) {
                        AssetCopier.deleteFile(outputFile)
                        emitter.onNext(400)
                        Log.e("devlog", "down md5 mismatch: $fileName")
                        return
                    }
                    emitter.onNext(index * 10)
                    checkPart(emitter, index + 1)
                }

                override fun onPercent(percent: Int) {
                    super.onPercent(percent)
                    // Maps the volume's own percent into its tenth of the overall range; for
                    // example, volume 3 at 57% gives 20 + 5 = 25.
                    emitter.onNext((index - 1) * 10 + percent / 10)
                }

                override fun onError(e: Exception) {
                    super.onError(e)
                    AssetCopier.deleteFile(outputFile)
                    emitter.onNext(400)
                    Log.e("devlog", "down onError: $fileName$e")
                }
            })
        }

    }


    private class UnzipSource(private val saveDir: File) : io.reactivex.ObservableOnSubscribe<Boolean> {

        override fun subscribe(subscriber: io.reactivex.ObservableEmitter<Boolean>) {
            // xos.zip is the final volume; xos2.zip is used only when xos.zip is absent.
            var internalZipFile = File(saveDir, "xos.zip")
            if (!internalZipFile.exists()){
                internalZipFile = File(saveDir, "xos2.zip")
            }
            if (!internalZipFile.exists()) {
                subscriber.onNext(false)
                return
            }
            try {
                val tempFile = File(saveDir, "xo.rus")
                // Deleting any old xo.rus first means that its presence after extraction shows
                // this archive produced it.
                AssetCopier.deleteFile(tempFile)
                val zipFile = net.lingala.zip4j.core.ZipFile(internalZipFile.absoluteFile)
                zipFile.extractAll(saveDir.absolutePath)
                val rusFile = File(saveDir, "a.rus")
                // An xo.rus of 100,000 bytes or less counts as a failed extraction, and a.rus is
                // left as it was.
                if (tempFile.exists() && tempFile.length() > 100 * 1000) {  //检查大小
                    if (rusFile.exists()) {
                        rusFile.delete()
                    }
                    tempFile.renameTo(rusFile)
                    subscriber.onNext(true)
                } else {
                    subscriber.onNext(false)
                }
                Log.e("devlog", "unzip success: ")
            } catch (e: net.lingala.zip4j.exception.ZipException) {
                e.printStackTrace()
                subscriber.onNext(false)
            }
        }
    }

    private class ProgressConsumer(private val listener: ProgressListener) : io.reactivex.functions.Consumer<Int> {

        override fun accept(it: Int) {  //回调是在主线程
            // Progress values never reach 200 or 400, so these codes cannot be mistaken for
            // progress.
            when(it) {
                400 ->  listener.onError()
                200 ->  listener.onSuccess()
                else -> listener.onProgress(it)
            }

        }
    }

    private class CompletionConsumer(private val listener: CompletionListener) : io.reactivex.functions.Consumer<Boolean> {

        override fun accept(it: Boolean) {  //回调是在主线程
            if (it) {
                listener.onSuccess()
            } else {
                listener.onError()
            }
        }
    }
}

package com.cyleto.russiantool.helper

import java.io.File
import java.io.InputStream

/**
 * 文件复制工具：把资源流写到磁盘，删除或准备目标文件。
 */
object AssetCopier {

    /** Writes the stream to the file, replacing it, and closes the stream. */
    fun copy(input: InputStream, file: File) {
        prepareFile(file)
        input.use { stream -> file.outputStream().use { stream.copyTo(it) } }
    }

    fun copyStream(input: InputStream, file: File) = copy(input, file)

    fun pushRawToFile(input: InputStream, file: File) = copy(input, file)

    fun deleteFile(file: File) {
        if (file.exists()) file.delete()
    }

    /** Makes the folder the file lives in; the file itself is left as it is. */
    fun prepareFile(file: File) {
        file.parentFile?.mkdirs()
    }

    fun prepareFile(path: String) = prepareFile(File(path))

    fun readLines(input: InputStream, charset: String): List<String> =
        input.use { it.bufferedReader(charset(charset)).readLines() }
}

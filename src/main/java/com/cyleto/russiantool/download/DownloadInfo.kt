/*
 * Holds one download row, of which only status is kept readable.
 */
package com.cyleto.russiantool.download

class DownloadInfo(
    id: Long = 0,
    title: String = "",
    desc: String = "",
    fileName: String = "",
    val status: Int = 0,
    totalSize: Long = 0,
    bytesSoFar: Long = 0
)

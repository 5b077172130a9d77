/*
 * Builds download addresses for listening audio from a base address, a category key and a track
 * name.
 */
package com.cyleto.russiantool.helper

import com.cyleto.russiantool.model.CategoryTable
import com.cyleto.russiantool.model.ListenBean

object ServerConfig {
    private val debugMode = false
    private val localServerUrl = "http://192.168.21.109:8080/"
    private val serverUrl = "http://dictserver.example/RussianDictionaryServer"  //服务器地址

    //app服务器地址，需要改服务器地址时在此处配置即可
    private val audioBaseUrl get() = System.getProperty("dict.server")?.trimEnd('/') ?: "http://tx.dictserver.example"

    /**
     * The base is read again on every call. A dict.server system property, with trailing slashes
     * trimmed, overrides the built-in default. Example: tx "12" gives base/app/listen/key/12.mp3.
     */
    fun getListenUrl(listenBean: ListenBean, tx: String): String {
        return audioBaseUrl + "/app/listen/" + CategoryTable.getKeyAt(listenBean.type) + "/" + tx + ".mp3"
    }
}

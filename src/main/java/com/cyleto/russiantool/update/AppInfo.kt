/*
 * Carries one update's metadata; it is Serializable so DownService can receive it as an intent
 * extra, and UpdateDialog reads its text, version name and download source from it.
 */
package com.cyleto.russiantool.update

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Keeps code shrinking from removing or renaming the class and its fields.
 */
@Keep
class AppInfo : Serializable {
    var version: Int = 0
    var versionName: String? = null
    var appName: String? = null
    var downurl: String? = null
    var downweb: String? = null
    var downfrom: String? = null
    var desc: String? = null

    override fun toString(): String {
        return "AppInfo{" +
                "version=" + version +
                ", versionName='" + versionName + '\''.toString() +
                ", appName='" + appName + '\''.toString() +
                ", downurl='" + downurl + '\''.toString() +
                ", downweb='" + downweb + '\''.toString() +
                ", downfrom='" + downfrom + '\''.toString() +
                ", desc='" + desc + '\''.toString() +
                '}'.toString()
    }
}

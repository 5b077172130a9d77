/*
 * Holder that Gson fills from stored JSON; OnlineAd.dispatch switches on type, and launchApp uses
 * p as a package name and u as a fallback URI.
 */
package com.cyleto.russiantool.online

import androidx.annotation.Keep

// u：链接地址，p：应用包名
@Keep
class HOBean {
    var type = 0
    var d: String? = null
    var u: String? = null
    var p: String? = null

    override fun toString(): String {
        return "HOBean{" +
                "type=" + type +
                ", d='" + d + '\'' +
                ", u='" + u + '\'' +
                ", p='" + p + '\'' +
                '}'
    }
}

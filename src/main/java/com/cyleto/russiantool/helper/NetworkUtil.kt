/*
 * Both checks read the active network info from the connectivity service via the application
 * context, and return false when there is none. The Wi-Fi check also requires that network's type
 * to be Wi-Fi.
 */
package com.cyleto.russiantool.helper

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {
    fun isNetworkAvailable(context: Context): Boolean {
        val app = context.applicationContext
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val ni = cm.activeNetworkInfo ?: return false
        return ni.isAvailable
    }

    fun isWifiConnected(context: Context): Boolean {
        val app = context.applicationContext
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val ni = cm.activeNetworkInfo ?: return false
        return ni.isAvailable && ni.type == ConnectivityManager.TYPE_WIFI
    }
}

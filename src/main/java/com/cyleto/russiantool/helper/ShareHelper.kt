/*
 * Sends a plain-text share of the app name followed by a market details link for this package,
 * through the system chooser with a title given inline.
 */
package com.cyleto.russiantool.helper

import android.app.Activity
import android.content.Intent
import com.cyleto.russiantool.R

/**
 * 分享应用：系统分享面板，带应用名和应用市场链接。
 */
object ShareHelper {
    fun share(activity: Activity) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name) + " market://details?id=" + activity.packageName)
        activity.startActivity(Intent.createChooser(intent, "分享"))
    }
}

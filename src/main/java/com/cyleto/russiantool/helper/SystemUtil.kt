/*
 * Wraps Android system services for one-off calls: hiding the soft keyboard, starting installation
 * of an APK file, reading version codes from the installed package or an archive, and finding the
 * current process name. No state is shared between methods. Failures mostly come back as -1 or
 * null rather than as exceptions.
 */
package com.cyleto.russiantool.helper

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider
import java.io.File

object SystemUtil {
    fun hideKeyboard(context: Activity) {
        try {
            val mgr = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (!mgr.isActive) {
                return
            }
            // If no view has focus, the !! throws and the catch below swallows it, so the call
            // quietly does nothing.
            mgr.hideSoftInputFromWindow(context.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun installApk(context: Context?, apkFile: File) {
        if (!apkFile.exists() || context == null) return
        val intent = Intent(Intent.ACTION_VIEW)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  //版本在7.0以上是不能直接通过uri访问的
            // The authority must match a FileProvider declared as the package name plus
            // .fileprovider. The read grant lets the installer open the content URI.
            val apkUri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", apkFile)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // When this app may not yet request installs, the settings screen is opened, and
                // the install intent below is still started right after it.
                if (!context.packageManager.canRequestPackageInstalls()) {
                    openUnknownSourcesSettings(context)
                }
            }
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
        }
        // NEW_TASK is needed because the context passed in may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun openUnknownSourcesSettings(context: Context) {
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * 获取当前版本code
     */
    fun getVersionCode(context: Context?): Int {
        // Returns -1 both for a null context and when the package lookup fails.
        return if (context == null) {
            -1
        } else try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_CONFIGURATIONS)
            packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            -1
        }
    }

    /**
     * 获取apk的 version_code
     */
    fun getApkVersionCode(context: Context, file: File): Int {
        // Parses the archive without installing it, and returns -1 when it cannot be parsed.
        val info = context.packageManager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES)
        return info?.versionCode ?: -1
    }

    fun getCurrentProcessName(context: Context?): String? {
        if (context == null) return null
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Compares this process's pid with each running app process, and returns null when none
        // matches.
        for (processInfo in manager.runningAppProcesses) {
            if (processInfo.pid == Process.myPid()) {
                return processInfo.processName
            }
        }
        return null
    }
}

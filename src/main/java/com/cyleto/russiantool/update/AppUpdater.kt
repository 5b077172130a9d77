/*
 * Turns a cached JSON description of the newest app version into an update action. fetchAppInfo
 * asks the server for version info, and UpdateCheckCallback stores that JSON in preferences only
 * when the remote version is newer than the installed one. It then calls checkUpdate, which reads
 * the cache back, compares versions, and picks a path. An already downloaded APK, a "web" source
 * or a non-Wi-Fi connection all open UpdateDialog, while Wi-Fi starts DownService. The "已是最新版本"
 * toasts in checkUpdate appear only when showResult is true.
 */
package com.cyleto.russiantool.update

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.cyleto.russiantool.helper.NetworkUtil
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.helper.SystemUtil
import com.cyleto.russiantool.helper.ToastUtil
import com.cyleto.russiantool.net.ApiClient
import com.cyleto.russiantool.net.ApiService
import com.cyleto.russiantool.net.ResponseModel
import java.io.File
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object AppUpdater {
    /**
     * 应用更新
     */
    fun checkUpdate(activity: FragmentActivity, showResult: Boolean) {
        try {
            val jsonAppInfo = PrefsManager.getUpdateInfo()
            if (TextUtils.isEmpty(jsonAppInfo)) {
                if (showResult) {
                    ToastUtil.showToast("已是最新版本")
                }
                return
            }

            val appInfo: AppInfo? = Gson().fromJson(jsonAppInfo, AppInfo::class.java)

            // A null parse result, or cached info that is not newer than the installed version
            // code, counts as up to date. Cached info left over after the user has already
            // upgraded ends here.
            if (appInfo == null || appInfo.version <= SystemUtil.getVersionCode(activity)) {
                if (showResult) {
                    ToastUtil.showToast("已是最新版本")
                }
                return
            }

            // The APK is named by versionName inside the app-specific external "apk" directory, so
            // each version gets its own file.
            val apkFile = File(activity.getExternalFilesDir("apk"), appInfo.versionName + ".apk")

            // A file counts as a finished download only if its version code equals
            // appInfo.version. A missing or mismatched file falls through to the download paths
            // below.
            if (apkFile.exists() && SystemUtil.getApkVersionCode(activity, apkFile) == appInfo.version) {
                UpdateDialog().showUpdate(activity.supportFragmentManager, appInfo)
                return
            }

            // A "web" source never starts the background download and always goes to the dialog.
            if ("web" == appInfo.downfrom) {
                UpdateDialog().showUpdate(activity.supportFragmentManager, appInfo)
                return
            }

            if (NetworkUtil.isWifiConnected(activity)) {
                if (showResult) {
                    ToastUtil.showToast("开始更新")
                }
                DownService.start(activity, appInfo)
            } else {
                // 这里就通知用户去更新
                UpdateDialog().showUpdate(activity.supportFragmentManager, appInfo)
            }
        } catch (e: Exception) {
            // Any failure, including malformed cached JSON, is reported to the user as already up
            // to date.
            e.printStackTrace()
            if (showResult) {
                ToastUtil.showToast("已是最新版本")
            }
        }
    }

    fun fetchAppInfo(activity: FragmentActivity) {
        if (NetworkUtil.isNetworkAvailable(activity)) {
            ApiClient.createService(ApiService::class.java, ApiClient.getBaseUrl())
                .getAppVersion("dic")
                .enqueue(UpdateCheckCallback(activity))
        }
    }

    class UpdateCheckCallback(private val activity: FragmentActivity) : Callback<ResponseModel<AppInfo>> {
        override fun onFailure(call: Call<ResponseModel<AppInfo>>, t: Throwable) {
            ToastUtil.showToast("更新失败")
        }

        override fun onResponse(
            call: Call<ResponseModel<AppInfo>>,
            response: Response<ResponseModel<AppInfo>>
        ) {
            val responseModel = response.body()
            if (responseModel != null && responseModel.errorCode == 200) {
                val appInfo = responseModel.data
                // When errorCode is 200, data is taken to be present; a null here throws from the
                // !! operator.
                if (appInfo!!.version > SystemUtil.getVersionCode(activity)) {
                    val jsonSerializer = GsonBuilder()
                    jsonSerializer.disableHtmlEscaping()
                    PrefsManager.setUpdateInfo(jsonSerializer.create().toJson(appInfo))
                    // showResult is true here, so a Wi-Fi download shows "开始更新" and an up-to-date
                    // result from checkUpdate still gets a toast.
                    checkUpdate(activity, true)
                } else {
                    ToastUtil.showToast("已是最新版本")
                }
            } else {
                ToastUtil.showToast("已是最新版本")
            }
        }
    }
}

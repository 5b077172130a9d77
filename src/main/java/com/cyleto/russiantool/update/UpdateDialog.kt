/*
 * Shows update notes and lets the user install, download or open a web page. Callers use
 * showUpdate, which stores the AppInfo before show, so refreshContent has data when onViewCreated
 * calls it. refreshContent checks whether apk/<versionName>.apk already exists, the file
 * DownService writes. It records the result in downloaded and, for an existing file, relabels the
 * buttons for installing. onClick uses that flag to install the file, open downweb in a browser
 * when downfrom is "web", or start DownService. Both buttons dismiss the dialog.
 */
package com.cyleto.russiantool.update

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.cyleto.lib.dialog.BaseDialogFragment
import com.cyleto.russiantool.R
import com.cyleto.russiantool.helper.SystemUtil
import java.io.File

class UpdateDialog : BaseDialogFragment(), View.OnClickListener {
    private var appInfo: AppInfo? = null
    /**
     * Written by refreshContent and read by onClick to choose between installing and fetching.
     */
    private var downloaded = false
    private var contentView: TextView? = null
    private var confirmButton: TextView? = null
    private var cancelButton: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.update_dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contentView = view.findViewById(R.id.update_content);
        confirmButton = view.findViewById(R.id.update_id_ok);
        cancelButton = view.findViewById(R.id.update_id_cancel);

        confirmButton!!.setOnClickListener(this)
        cancelButton!!.setOnClickListener(this)
        refreshContent()
    }

    private fun refreshContent() {
        // With no AppInfo, the layout's own text and button labels stay as they are.
        if (appInfo != null) {
            contentView!!.text = appInfo!!.desc
            // Must match the path DownService writes, or a finished download is never detected.
            val apkFile = File(context!!.getExternalFilesDir("apk")!!.absolutePath, appInfo!!.versionName + ".apk");
            if (apkFile.exists()) {
                downloaded = true;

                val desc: StringBuilder = StringBuilder("最新版本：")
                desc.append(appInfo!!.versionName).append("\n").append("最新版本已下载完成，是否安装？").append("\n").append("\n").append("更新内容:").append("\n").append(appInfo!!.desc)
                contentView!!.text = desc.toString();

                // Labels change only here, so the not-downloaded case keeps the layout's default
                // labels.
                confirmButton!!.text = "安装"
                cancelButton!!.text = "稍后安装"
            } else {
                downloaded = false;

                val desc: StringBuilder = StringBuilder("最新版本：")
                desc.append(appInfo!!.versionName).append("\n").append("\n").append("更新内容:").append("\n").append(appInfo!!.desc)
                contentView!!.text = desc.toString();
            }
        }
    }

    /**
     * Sets appInfo before the view exists; calling show directly would leave the dialog without
     * content.
     */
    fun showUpdate(fm: FragmentManager, info: AppInfo) {
        appInfo = info;
        show(fm, "updateapp")
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.update_id_cancel -> {
                dismissAllowingStateLoss()
            }
            R.id.update_id_ok -> {
                if (appInfo != null) {
                    if (downloaded) {
                        val apkFile = File(context!!.getExternalFilesDir("apk")!!.absolutePath, appInfo!!.versionName + ".apk");
                        SystemUtil.installApk(activity, apkFile);
                    } else {
                        // Only the exact value "web" opens a browser; null or any other value
                        // starts an in-app download.
                        if (appInfo!!.downfrom != null && "web" == appInfo!!.downfrom) {
                            try {
                                val uri = Uri.parse(appInfo!!.downweb);
                                val intent = Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            DownService.start(context, appInfo)
                        }
                    }
                }
                // Dismisses after every confirm, including when appInfo is null.
                dismissAllowingStateLoss()
            }
        }
    }
}

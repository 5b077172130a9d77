/*
 * Same storage permission flow as NecessaryPermissionActivity, except that the request starts in
 * onCreate and requestPermissions is private, so subclasses only override onPermissionReady.
 * Coming back from the settings screen without the permission does nothing further. A plain denial
 * asks again right away.
 */
package com.cyleto.russiantool.core

import android.Manifest
import android.content.Intent
import android.os.Bundle
import androidx.annotation.Keep
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

abstract class PermissionActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    private var permissions: Array<String> = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private fun hasPermissions(): Boolean
            = EasyPermissions.hasPermissions(this, *permissions)


    open fun onPermissionReady() {
        // Called once the permissions are granted; does nothing by default.
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (hasPermissions()) {
                onPermissionReady()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so BaseActivity has already set the layout and toolbar when
        // onPermissionReady fires directly because the permission is already held.
        requestPermissions()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this)
                    .setTitle("权限申请")
                    .setRationale("需要存储卡、手机信息和定位等权限才可正常使用。")
                    .build().show()
        } else {
            requestPermissions()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (hasPermissions()) {
            onPermissionReady()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The library dispatches these results to the callbacks below and to the method annotated
        // with 999.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Private, yet the library still reaches it by reflection after a grant; Keep guards it from
     * removal.
     */
    @Keep
    @AfterPermissionGranted(999)
    private fun requestPermissions() {
        if (hasPermissions()) {
            onPermissionReady()
        } else {
            EasyPermissions.requestPermissions(this, "需要存储卡、手机信息和定位等权限才可正常使用。", 999, *permissions)
        }
    }
}

/*
 * Storage permission gate that, unlike PermissionActivity, does not ask on creation; asking waits
 * for a call to requestPermissions, and onPermissionReady runs once the permission is held. A
 * plain denial asks again. A permanent denial opens the app settings dialog. Coming back from
 * settings either proceeds or shows that dialog again, so the flow loops until the permission is
 * granted.
 */
package com.cyleto.russiantool.core

import android.Manifest
import android.content.Intent
import android.os.Bundle
import androidx.annotation.Keep
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

abstract class NecessaryPermissionActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    private var permissions: Array<String> = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    fun hasStoragePermission(): Boolean {
        return EasyPermissions.hasPermissions(this, *permissions)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (hasStoragePermission()) {
                onPermissionReady()
            } else {
                AppSettingsDialog.Builder(this)
                        .setTitle("权限申请")
                        .setRationale("需要存储卡权限才可正常使用。")
                        .build().show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this)
                    .setTitle("权限申请")
                    .setRationale("需要存储卡权限才可正常使用。")
                    .build().show()
        } else {
            requestPermissions()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (hasStoragePermission()) {
            onPermissionReady()
        }
    }

    /**
     * Forwarding lets the library call onPermissionsGranted or onPermissionsDenied and run the
     * method annotated with request code 999.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * The annotation makes the library call this again once code 999 is fully granted. Keep stops
     * shrinking from removing it, since the library finds it by reflection.
     */
    @Keep
    @AfterPermissionGranted(999)
    open fun requestPermissions() {
        if (hasStoragePermission()) {
            onPermissionReady()
        } else {
            EasyPermissions.requestPermissions(this, "需要存储卡权限才可正常使用。", 999, *permissions)
        }
    }

    open fun onPermissionReady() {
        // Called once the storage permission is granted; does nothing by default.
    }

}

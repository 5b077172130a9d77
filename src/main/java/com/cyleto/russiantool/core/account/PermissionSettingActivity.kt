/*
 * Shows whether the app currently holds three runtime permissions (phone state, external storage
 * write and fine location) by switching one ViewAnimator per permission between child 0 when
 * granted and child 1 when not. The activity never requests a permission itself; tapping any
 * switcher opens the system app-details settings screen for this package. When that screen
 * returns, onActivityResult re-reads the grants and refreshes all three switchers, the same way
 * onCreate does on first display.
 */
package com.cyleto.russiantool.core.account

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ViewAnimator

import androidx.core.content.ContextCompat

import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseActivity

/**
 * Permission setting activity for user privacy security.
 */
class PermissionSettingActivity : BaseActivity(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_permission_setting
    }

    /**
     * Any result other than PERMISSION_GRANTED counts as not held.
     */
    private fun hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(this, permission) ==
                PackageManager.PERMISSION_GRANTED
    }

    /**
     * Runs on create and again after returning from settings; setting the listener again each time
     * just replaces the earlier one.
     */
    private fun updateSwitchers() {

        title = "隐私设置"

        val phoneSwitcher =
            findViewById<View>(R.id.phone_permission_switcher) as ViewAnimator
        // For example, if READ_PHONE_STATE is denied, the check is false and child 1 is displayed.
        phoneSwitcher.setDisplayedChild(
            if (hasPermission(Manifest.permission.READ_PHONE_STATE))
                0
            else
                1
        )

        val storageSwitcher =
            findViewById<View>(R.id.storage_permission_switcher) as ViewAnimator
        storageSwitcher.setDisplayedChild(
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                0
            else
                1
        )

        val locationSwitcher =
            findViewById<View>(R.id.location_permission_switcher) as ViewAnimator
        locationSwitcher.setDisplayedChild(
            if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))
                0
            else
                1
        )

        // All three switchers share this activity as their listener, and onClick does not look at
        // which view was tapped.
        findViewById<View>(R.id.phone_permission_switcher).setOnClickListener(this)
        findViewById<View>(R.id.storage_permission_switcher).setOnClickListener(this)
        findViewById<View>(R.id.location_permission_switcher).setOnClickListener(this)
    }


    override fun finish() {
        super.finish()
    }

    /**
     * Refreshes no matter what the request or result code is, because the user may have changed
     * grants in system settings before coming back.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("PermissionSetting", "onActivityResult $requestCode  ,  $resultCode  , $data")
        updateSwitchers()
    }

    override fun onClick(v: View?) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.parse("package:$packageName")
        intent.data = uri
        // Request code 999 is not checked when the result arrives.
        startActivityForResult(intent, 999)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e("PermissionSetting", "onCreate $savedInstanceState")
        updateSwitchers()
    }

    companion object {

        /**
         * A null context is ignored and nothing is started.
         */
        fun start(context: Context?) {
            if (context != null) {
                context.startActivity(
                    Intent(context, PermissionSettingActivity::class.java)
                )
            }
        }

    }

}

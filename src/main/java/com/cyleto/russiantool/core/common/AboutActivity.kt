/*
 * Shows an about screen: the version label is filled from the installed package's version name,
 * and tapping the notice text opens the privacy policy page through AdNavigator.
 */
package com.cyleto.russiantool.core.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseActivity
import com.cyleto.russiantool.helper.AdNavigator

class AboutActivity : BaseActivity() {
    companion object Launcher {
        /**
         * With a null context the safe call starts nothing.
         */
        fun start(activity: Context?) {
            activity?.startActivity(Intent(activity, AboutActivity::class.java))
        }
    }

    override fun getLayoutId(): Int =
        R.layout.activity_aboutme

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val versionText = findViewById<TextView>(R.id.mVersionText)

        // The version name comes from this app's own package info, read with no extra flags.
        versionText.text = packageManager?.getPackageInfo(packageName, 0)?.versionName

        val notice = findViewById<TextView>(R.id.notice)
        notice.setOnClickListener {
            AdNavigator.openPage(
                this, "http://privacy.example/privacy.html",
                "隐私政策", true
            )
        }
    }
}

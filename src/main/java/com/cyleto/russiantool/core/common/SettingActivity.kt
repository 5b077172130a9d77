/*
 * Shows the stored preferences, writes them back as the user changes the controls, and opens
 * related screens. onCreate copies each stored value into its checkbox before attaching the
 * listeners, so loading does not fire onCheckedChanged and rewrite the preferences. The font row
 * goes out to ConfigActivity with request code 801 and gets a new label from FontManager in
 * onActivityResult. The floating-window switch is tied to ClipboardService and, from Android M on,
 * to the overlay permission. The text-size seek bar saves only when a drag ends.
 */
package com.cyleto.russiantool.core.common

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSeekBar

import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseActivity
import com.cyleto.russiantool.core.BroadcastHelper
import com.cyleto.russiantool.core.account.PermissionSettingActivity
import com.cyleto.russiantool.helper.AdNavigator
import com.cyleto.russiantool.helper.FontManager
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.helper.ToastUtil
import com.cyleto.russiantool.service.ClipboardService
import com.cyleto.russiantool.update.AppUpdater

import kotlinx.android.synthetic.main.activity_setting.*

import java.util.Locale

class SettingActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Each checkbox is backed by a PrefsManager setting, except floatWindowCheckBox, which
     * reflects whether the service is running.
     */
    private var saveCheckBox: CheckBox? = null
    private var keyboardCheckBox: CheckBox? = null
    private var floatWindowCheckBox: CheckBox? = null
    private var historyTopCheckBox: CheckBox? = null
    private var wordSizeText: TextView? = null
    private lateinit var mSeekBar: AppCompatSeekBar


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.setting)
        // mFont comes from the synthetic view binding of activity_setting. Its label shows the
        // current font name and is refreshed after a new font is picked.
        mFont.setText("字体（" + FontManager.getFontName() + "）")
        mFont.setOnClickListener(this)

        findViewById<View>(R.id.settiing_update).setOnClickListener(this)
        findViewById<View>(R.id.settiing_feedback).setOnClickListener(this)
        findViewById<View>(R.id.settiing_haoping).setOnClickListener(this)
        findViewById<View>(R.id.float_test).setOnClickListener(this)
        findViewById<View>(R.id.settiing_privacy).setOnClickListener(this)
        findViewById<View>(R.id.settiing_permission).setOnClickListener(this)
        saveCheckBox = findViewById<View>(R.id.setting_save) as CheckBox
        keyboardCheckBox = findViewById<View>(R.id.setting_keyboard) as CheckBox
        floatWindowCheckBox = findViewById<View>(R.id.setting_float_window) as CheckBox
        historyTopCheckBox = findViewById<View>(R.id.setting_history_top) as CheckBox

        saveCheckBox!!.isChecked = PrefsManager.isAutoSaveEnabled()
        keyboardCheckBox!!.isChecked = PrefsManager.isAutoShowKeyboard()
        // This box mirrors whether the service is running right now, not a stored preference.
        floatWindowCheckBox!!.isChecked = ClipboardService.isServiceRunning
        historyTopCheckBox!!.isChecked = PrefsManager.isHistoryTopHidden()

        saveCheckBox!!.setOnCheckedChangeListener(this)
        keyboardCheckBox!!.setOnCheckedChangeListener(this)
        floatWindowCheckBox!!.setOnCheckedChangeListener(this)
        historyTopCheckBox!!.setOnCheckedChangeListener(this)

        wordSizeText = findViewById<View>(R.id.tv_word_size_setting) as TextView
        mSeekBar = findViewById<View>(R.id.sb_word_size_setting) as AppCompatSeekBar
        mSeekBar.progress = PrefsManager.getTextZoom()
        wordSizeText!!.text = String.format(Locale.getDefault(), "字体大小 %d", mSeekBar.progress)
        mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only the label follows the drag, and nothing is saved until tracking stops.
                wordSizeText!!.text = String.format(Locale.getDefault(), "字体大小 %d", progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The value is stored once per drag, when the finger lifts, and then a refresh
                // broadcast is sent. A drag from 10 to 14 stores only 14.
                PrefsManager.setTextZoom(seekBar.progress)
                BroadcastHelper.sendRefreshBroadcast(seekBar.context)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    private fun openMarket() {
        // Points at the store details page for this app's own package id.
        val uri = Uri.parse("market://details?id=$packageName")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "抱歉！您的手机上面没有安装应用市场", Toast.LENGTH_SHORT).show()
        }

    }

    private fun checkUpdate() {
        ToastUtil.showToast("正在检查...")
        AppUpdater.fetchAppInfo(this)
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 801: font chooser request
        if (resultCode == Activity.RESULT_OK && requestCode == 801) {
            val font = data?.getStringExtra("data")
            FontManager.setFont(font)
            mFont.setText("字体（" + FontManager.getFontName() + "）")

        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView.id) {
            R.id.setting_save -> PrefsManager.setAutoSaveEnabled(isChecked)
            R.id.setting_keyboard -> PrefsManager.setAutoShowKeyboard(isChecked)
            R.id.setting_history_top -> PrefsManager.setHistoryTopHidden(isChecked)
            R.id.setting_float_window -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (isChecked) {
                        if (Settings.canDrawOverlays(this)) {
                            PrefsManager.setFloatSearchEnabled(true)
                            ClipboardService.startIfPermitted(this)
                        } else {
                            PrefsManager.setFloatSearchEnabled(false)
                            // Unticking from inside the listener fires onCheckedChanged again with
                            // false, and that nested call stores false and stops the service. The
                            // outer call then skips the stop because its isChecked is still true.
                            buttonView.isChecked = false
                            ToastUtil.showToast("请先开启悬浮窗权限")
                            // Opens the system overlay-permission screen for this package. After
                            // granting the permission, the user has to tick the box again.
                            startActivity(Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                                    Uri.parse("package:$packageName")))
                        }
                    } else {
                        PrefsManager.setFloatSearchEnabled(false)
                        // The box is already unchecked here, so this assignment does not fire the
                        // listener again.
                        buttonView.isChecked = false
                    }
                } else {
                    // Below Android M, only the preference follows the switch, and the service is
                    // not started from here.
                    PrefsManager.setFloatSearchEnabled(isChecked)
                }
                // Off stops the lookup service, so the switch (which shows whether it runs) stays off.
                if (!isChecked) stopService(Intent(this, ClipboardService::class.java))
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Request code 801 must match the check in onActivityResult, or the chosen font is
            // never applied.
            R.id.mFont -> ConfigActivity.start(this, FontManager.fontNames, FontManager.getFontName(), "修改字体",
                    801)
            R.id.settiing_update -> checkUpdate()
            R.id.settiing_feedback -> FeedbackActivity.start(this)
            R.id.settiing_haoping -> openMarket()
            // Runs whatever the switch shows, and it does not update the checkbox.
            R.id.float_test -> ClipboardService.startWithPrompt(this)
            R.id.settiing_privacy -> AdNavigator.openWebPage(v.context,
                    "http://pages.example/docs/mz/kqsbc/privacy.html", "隐私政策", true)
            R.id.settiing_permission -> PermissionSettingActivity.start(this)
        }
    }

    companion object {
        fun start(context: Context?) {
            // A null context is ignored.
            if (context != null) {
                val intent = Intent(context, SettingActivity::class.java)
                context.startActivity(intent)
            }
        }
    }
}

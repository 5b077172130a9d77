/*
 * Shows the recharge screen, whose text view copies its current text to the clipboard when tapped
 * and then shows a confirmation toast. onCreate sets the title and binds that tap listener, and
 * start opens the screen from any non-null context.
 */
package com.cyleto.russiantool.core.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseActivity
import com.cyleto.russiantool.helper.ClipboardHelper
import com.cyleto.russiantool.helper.ToastUtil

/**
 * Desc: 充值
 */
class RechargeActivity : BaseActivity(), View.OnClickListener {


    override fun getLayoutId(): Int {
        return R.layout.activity_recharge
    }

    // ================= method ==================//
    override fun onClick(v: View) {
        // Only recharge_tv is acted on, and the cast assumes that view is a TextView in the
        // layout; taps on any other id do nothing.
        val id = v.id
        if (id == R.id.recharge_tv) {
            ClipboardHelper.copyToClipboard(this, (v as TextView).text.toString())
            ToastUtil.instance.showToast("已复制到粘贴板")
        }
    }


    // ================= system ==================//

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        title = "充值"

        findViewById<View>(R.id.recharge_tv).setOnClickListener(this)
    }

    companion object {

        // ================ method ================== //
        fun start(context: Context?) {
            if (context != null) {
                context.startActivity(Intent(context, RechargeActivity::class.java))
            }
        }
    }

}

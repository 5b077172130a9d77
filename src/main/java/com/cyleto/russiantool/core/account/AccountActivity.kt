/*
 * Shows the signed-in account screen, built from the UserInfo stored in PrefsManager. onCreate
 * loads that user before it binds the views and renders the name, because the name is built from
 * the loaded user. The balance is fetched only when the money row is tapped, through RequestDialog
 * using the stored token. A successful fetch replaces both the in-memory and the stored user.
 * Logging out clears the stored user, broadcasts the change and closes the screen. onResume puts
 * the money row back to its prompt each time.
 */
package com.cyleto.russiantool.core.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseActivity
import com.cyleto.russiantool.core.BroadcastHelper
import com.cyleto.russiantool.core.account.backup.RequestDialog
import com.cyleto.russiantool.helper.DateUtils
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.helper.ToastUtil
import com.cyleto.russiantool.model.UserInfo
import java.util.Locale

class AccountActivity : BaseActivity(), View.OnClickListener {
    private var nameView: TextView? = null
    private var moneyView: TextView? = null
    private var rechargeView: TextView? = null
    private var vipView: TextView? = null
    private var exitView: TextView? = null

    /**
     * Loaded in onCreate and replaced after a balance query. Every later !! on it expects a stored
     * user; when PrefsManager has none, buildNameHtml throws.
     */
    private var userInfo: UserInfo? = null
    private fun bindNameText() {
        val html = buildNameHtml()
        // The string from buildNameHtml may carry HTML markup, so it is parsed here rather than
        // set as plain text.
        nameView!!.text = Html.fromHtml(html)
    }

    private fun buildNameHtml(): String? {
        // The VIP line appears only when vip equals 8 and vipEnd is still after sysTime. The check
        // compares against userInfo.sysTime, not the device clock. Example: vip 8 with vipEnd
        // greater than sysTime gives the name, a line break and a red expiry date. vip 8 with an
        // expired vipEnd gives just the name.
        return if (userInfo!!.vip == 8 && userInfo!!.vipEnd > userInfo!!.sysTime) {
            val endStr = DateUtils.formatMillis(
                userInfo!!.vipEnd,
                DateUtils.dateTimeFormat
            )
            String.format(
                Locale.getDefault(),
                "%s <br/><font color='red'>VIP %s到期</font>",
                userInfo!!.userName,
                endStr
            )
        } else {
            userInfo!!.userName
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_account
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadUserInfo()
        bindViews()
        bindNameText()
    }

    private fun loadUserInfo() {
        userInfo = PrefsManager.getUserInfo()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so a balance shown earlier is hidden again until the
        // user taps the row.
        resetMoneyText()
    }

    private fun bindViews() {
        title = "我的账号"
        nameView = findViewById<View>(R.id.tv_name_account) as TextView
        moneyView = findViewById<View>(R.id.tv_money_account) as TextView
        rechargeView = findViewById<View>(R.id.tv_recharge_account) as TextView
        vipView = findViewById<View>(R.id.tv_vip_account) as TextView
        exitView = findViewById<View>(R.id.tv_exit_account) as TextView
        moneyView!!.setOnClickListener(this)
        rechargeView!!.setOnClickListener(this)
        vipView!!.setOnClickListener(this)
        exitView!!.setOnClickListener(this)
    }

    private fun queryBalance() {
        RequestDialog.showTokenRequest(
            supportFragmentManager,
            "查询中...",
            userInfo!!.token!!,
            object : RequestDialog.ResultListener {
                override fun onSuccess(code: Int, userInfo: UserInfo) {
                    // The fresh user from the response replaces the field and is saved, so the
                    // stored token and VIP data stay in step with the server reply.
                    this@AccountActivity.userInfo = userInfo
                    PrefsManager.saveUserInfo(this@AccountActivity.userInfo)
                    val text = String.format(Locale.getDefault(), "账户余额：%s", this@AccountActivity.userInfo!!.money)
                    moneyView!!.text = text
                }

                override fun onError(code: Int, errorMsg: String) {
                    // Only code 402 clears the stored user and tells the drawer. Every error code
                    // shows the same toast.
                    if (code == 402) {
                        PrefsManager.saveUserInfo(null)
                        BroadcastHelper.sendUserChangedBroadcast(this@AccountActivity)
                    }
                    ToastUtil.showToast("登录失效，请重新登录")
                }
            }
        )
    }

    /**
     * Called from onResume, which runs after onCreate has bound moneyView.
     */
    private fun resetMoneyText() {
        moneyView!!.text = "点击查询余额"
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_recharge_account -> RechargeActivity.start(this)
            R.id.tv_vip_account -> VipActivity.start(this)
            R.id.tv_money_account -> queryBalance()
            // Logout waits 500 ms before it clears the stored user, sends the user-changed
            // broadcast and finishes. The delay is posted on nameView, so nothing happens if that
            // view is null.
            R.id.tv_exit_account -> {
                if (nameView != null) {
                    nameView!!.postDelayed(Runnable {
                        PrefsManager.saveUserInfo(null)
                        BroadcastHelper.sendUserChangedBroadcast(this@AccountActivity)
                        finish()
                    }, 500)
                }
            }
        }
    }

    companion object Launcher {
        /**
         * A null context is ignored, so callers need no check of their own.
         */
        fun start(context: Context?) {
            if (context != null) {
                context.startActivity(Intent(context, AccountActivity::class.java))
            }
        }
    }
}

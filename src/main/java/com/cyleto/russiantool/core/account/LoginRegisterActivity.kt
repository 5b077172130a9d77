/*
 * Hosts the login and register forms as fragments in one container and runs their requests. The
 * fragments call back through AuthListener: login first, showRegister to switch forms, onBack to
 * go back. Register replaces login and is added to the back stack, so Back returns to the login
 * form. Either request goes through RequestDialog. Success stores the user, broadcasts the change
 * and finishes. Failure shows the server message, or a fixed message when that is empty.
 */
package com.cyleto.russiantool.core.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseActivity
import com.cyleto.russiantool.core.BroadcastHelper
import com.cyleto.russiantool.core.account.auth.LoginFragment
import com.cyleto.russiantool.core.account.auth.RegisterFragment
import com.cyleto.russiantool.core.account.backup.RequestDialog
import com.cyleto.russiantool.core.account.listener.AuthListener
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.helper.ToastUtil
import com.cyleto.russiantool.model.UserInfo

class LoginRegisterActivity : BaseActivity(), AuthListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_login_register
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the FragmentManager restores the shown form and its back stack.
        if (savedInstanceState == null) showLoginFragment()
    }

    /**
     * Not added to the back stack, so Back from the login form leaves the activity.
     */
    private fun showLoginFragment() {
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        val fragment: Fragment = LoginFragment.newInstance()
        transaction.replace(R.id.container, fragment)
        // commitAllowingStateLoss does not throw if the state is already saved, but the change can
        // then be lost if the activity is restored.
        transaction.commitAllowingStateLoss()
    }

    private fun showRegisterFragment() {
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        val fragment: Fragment = RegisterFragment.newInstance()
        transaction.replace(R.id.container, fragment)
        // The back-stack entry lets onBackPressed pop the register form and show the login form
        // again.
        transaction.addToBackStack(null)
        transaction.commitAllowingStateLoss()
    }

    override fun showRegister() {
        showRegisterFragment()
    }

    override fun onBack() {
        // Called by the fragments. On the register form this pops back to login; on the login form
        // it closes the activity.
        onBackPressed()
    }

    override fun login(userName: String, pwd: String) {
        RequestDialog.showLogin(
            supportFragmentManager,
            "登陆中...",
            userName,
            pwd,
            object : RequestDialog.ResultListener {
                override fun onSuccess(code: Int, userInfo: UserInfo) {
                    saveUserAndExit(userInfo)
                }

                override fun onError(code: Int, errorMsg: String) {
                    // An empty errorMsg falls back to a fixed login-failure toast.
                    ToastUtil.showToast(if (TextUtils.isEmpty(errorMsg)) "登录失败" else errorMsg)
                }
            }
        )
    }

    override fun register(userName: String, pwd: String, nickName: String) {
        RequestDialog.showRegister(
            supportFragmentManager,
            "注册中...",
            userName,
            pwd,
            nickName,
            object : RequestDialog.ResultListener {
                override fun onSuccess(code: Int, userInfo: UserInfo) {
                    saveUserAndExit(userInfo)
                }

                override fun onError(code: Int, errorMsg: String) {
                    // An empty errorMsg falls back to a fixed register-failure toast.
                    ToastUtil.showToast(if (TextUtils.isEmpty(errorMsg)) "注册失败" else errorMsg)
                }
            }
        )
    }

    /**
     * Shared by login and register. The user is saved before the broadcast, so receivers reading
     * PrefsManager already see the new user.
     */
    private fun saveUserAndExit(userInfo: UserInfo) {
        PrefsManager.saveUserInfo(userInfo)
        BroadcastHelper.sendUserChangedBroadcast(this)
        finish()
    }

    companion object Launcher {
        fun start(context: Context?) {
            if (context != null) {
                context.startActivity(Intent(context, LoginRegisterActivity::class.java))
            }
        }
    }
}

/*
 * Login fragment that reads a username and password, shows a toast when either is empty, and
 * otherwise passes both to the host through AuthListener.login. The listener is the context seen
 * in onAttach and is cleared in onDetach, so taps act only while the fragment is attached to a
 * host implementing AuthListener. The fields are bound in onViewCreated, which must run before
 * attemptLogin.
 */
package com.cyleto.russiantool.core.account.auth

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseFragment
import com.cyleto.russiantool.core.account.listener.AuthListener
import com.cyleto.russiantool.helper.AdNavigator
import com.cyleto.russiantool.helper.ToastUtil

class LoginFragment : BaseFragment() {
    private var usernameInput: EditText? = null
    private var passwordInput: EditText? = null
    private var listener: AuthListener? = null

    override fun getLayoutId(): Int =
        R.layout.account_login_fragment

    override fun onCleanup() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement AuthListener leaves listener null, and the back, register
        // and login actions then do nothing.
        if (context is AuthListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the reference here stops the fragment from calling or holding the host after it
        // detaches.
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        usernameInput = view.findViewById(R.id.et_name_login)
        passwordInput = view.findViewById(R.id.et_pwd_login)
        view.findViewById<View>(R.id.btn_login_login).setOnClickListener { attemptLogin() }
        view.findViewById<View>(R.id.iv_back_login).setOnClickListener { notifyBack() }
        view.findViewById<View>(R.id.tv_reg_login).setOnClickListener { notifyRegister() }
        // The notice text opens the privacy policy page through AdNavigator; requireView() returns
        // the same view passed in above.
        requireView()
                .findViewById<TextView>(R.id.notice)
                .setOnClickListener { AdNavigator.openWebPage(context, "http://privacy.example/docs/privacy.html", "隐私政策", true) }
    }

    private fun notifyBack() {
        listener?.onBack()
    }

    private fun notifyRegister() {
        listener?.showRegister()
    }

    fun attemptLogin() {
        val username = usernameInput!!.text.toString()
        val password = passwordInput!!.text.toString()
        // The username is checked first, so with both fields empty only its toast shows; the text
        // is not trimmed, so a single space passes.
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showToast("用户名为空")
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast("密码为空")
            return
        }
        listener?.login(username, password)
    }

    companion object {
        fun newInstance(): LoginFragment {
            return LoginFragment()
        }
    }
}

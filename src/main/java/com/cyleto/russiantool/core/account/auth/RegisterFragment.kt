/*
 * Registration fragment with username, password and nickname fields; when all three are filled it
 * passes them to the host through AuthListener.register, and its back button calls onBack. As on
 * the login screen, the listener exists only between onAttach and onDetach, and only if the host
 * implements AuthListener. The fields are bound in onViewCreated, and attemptRegister reads them
 * with !!, so it must not run before that.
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

class RegisterFragment : BaseFragment() {
    private var usernameInput: EditText? = null
    private var passwordInput: EditText? = null
    private var nicknameInput: EditText? = null
    private var listener: AuthListener? = null

    override fun getLayoutId(): Int =
        R.layout.account_register_fragment

    override fun onCleanup() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AuthListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        usernameInput = view.findViewById(R.id.user_register_fragment_username)
        passwordInput = view.findViewById(R.id.user_register_fragment_pwd)
        nicknameInput = view.findViewById(R.id.user_register_fragment_nickname)
        view.findViewById<View>(R.id.user_register_fragment_back).setOnClickListener {
            notifyBack()
        }
        view.findViewById<View>(R.id.user_register_fragment_register).setOnClickListener { attemptRegister() }
        // Tapping the notice text opens the privacy policy page through AdNavigator, passing the
        // fragment's context, a title and true.
        requireView()
                .findViewById<TextView>(R.id.notice)
                .setOnClickListener { AdNavigator.openWebPage(context, "http://privacy.example/docs/privacy.html", "隐私政策", true) }
    }

    private fun notifyBack() {
        listener?.onBack()
    }

    private fun attemptRegister() {
        val username = usernameInput!!.text.toString()
        val password = passwordInput!!.text.toString()
        val nickname = nicknameInput!!.text.toString()
        // All three fields must be non-empty, and one toast covers any missing field; nothing is
        // trimmed, so whitespace counts as filled.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(nickname)) {
            ToastUtil.showToast("请填写完整信息")
            return
        }
        // With no listener attached, the validated input is dropped without any message.
        listener?.register(username, password, nickname)
    }

    companion object {
        fun newInstance(): RegisterFragment {
            return RegisterFragment()
        }
    }
}

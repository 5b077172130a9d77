/*
 * Shows a loading dialog that sends one account request chosen by mode: login, registration, token
 * refresh or a VIP purchase. The server's UserInfo reply goes to a ResultListener. configure sets
 * the message, listener and mode, and the setters must supply the fields that mode reads, since
 * onViewCreated asserts them non-null. The companion factories set these for each mode. Every
 * request shares ResponseCallback, which reports through onSuccess or onError and then closes the
 * dialog.
 */
package com.cyleto.russiantool.core.account.backup

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.haoyunhwhuaweixiaomivivo.hyun88oppotencentyinghang.R
import com.cyleto.lib.dialog.BaseDialogFragment
import com.cyleto.russiantool.model.UserInfo
import com.cyleto.russiantool.net.ApiClient
import com.cyleto.russiantool.net.ApiService
import com.cyleto.russiantool.net.ResponseModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class RequestDialog : BaseDialogFragment() {
    private var message: String? = null
    /**
     * 1 logs in, 2 registers, 3 refreshes the token and 4 buys VIP. 0 or any other value closes
     * the dialog at once.
     */
    private var mode = 0
    private var userName: String? = null
    private var password: String? = null
    private var nickName: String? = null
    private var token: String? = null

    private var money: String? = null

    /**
     * When this is null, each submit method returns early and no request is sent.
     */
    private var callback: ResultListener? = null

    override fun getLayoutId(): Int {
        return com.cyleto.russiantool.R.layout.dialog_center_loading
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tv = view.findViewById<View>(R.id.tv_msg) as TextView
        // The caller's message stays on screen while the request runs.
        tv.text = message
        when (mode) {
            1 -> {
                submitCredentials(userName!!, password!!, callback)
            }
            2 -> {
                submitRegistration(userName!!, password!!, nickName!!, callback)
            }
            3 -> {
                submitToken(token!!, callback)
            }
            4 -> {
                submitPair(token!!, money!!, callback)
            }
            else -> dismissAllowingStateLoss()
        }
    }

    fun configure(message: String, callback: ResultListener?, mode: Int): RequestDialog {
        this.message = message
        this.callback = callback
        this.mode = mode
        return this
    }

    fun setMoney(money: String): RequestDialog {
        this.money = money
        return this
    }

    fun setNickName(nickName: String): RequestDialog {
        this.nickName = nickName
        return this
    }

    fun setPassword(pwd: String): RequestDialog {
        this.password = pwd
        return this
    }

    fun setToken(token: String): RequestDialog {
        this.token = token
        return this
    }

    fun setUserName(userName: String): RequestDialog {
        this.userName = userName
        return this
    }


    /**
     * Declared inner so it can close the dialog that owns it after reporting the result.
     */
    inner class ResponseCallback(private val listener: ResultListener?) : Callback<ResponseModel<UserInfo>> {

        override fun onResponse(call: Call<ResponseModel<UserInfo>>, response: Response<ResponseModel<UserInfo>>) {
            val model = response.body()
            if (model != null) {
                // 200 means success: data is asserted present and passed on together with the
                // code.
                if (model.errorCode == 200) {
                    val info = model.data!!
                    listener?.onSuccess(model.errorCode, info)
                    dismissAllowingStateLoss()
                } else {
                    // Any other server code is passed through with its errorMsg.
                    listener?.onError(model.errorCode, model.errorMsg!!)
                    dismissAllowingStateLoss()
                }
            } else {
                // An empty body and a transport failure both report code 400 with an empty
                // message, so the listener sees the same values for both.
                listener?.onError(400, "")
                dismissAllowingStateLoss()
            }
        }

        override fun onFailure(call: Call<ResponseModel<UserInfo>>, t: Throwable) {
            listener?.onError(400, "")
            dismissAllowingStateLoss()
        }


    }

    private fun submitCredentials(userName: String, password: String, callback: ResultListener?) {
        if (callback == null) {
            return
        }
        // The third argument is the fixed value "d", the same value registration sends.
        ApiClient.instance.createService(ApiService::class.java)
                .login(userName, password, "d")
                .enqueue(ResponseCallback(callback))
    }

    private fun submitPair(token: String, money: String, callback: ResultListener?) {
        if (callback == null) {
            return
        }
        // Uses the same UserInfo callback as login, so a purchase reply is read as user info.
        ApiClient.instance.createService(ApiService::class.java)
                .buyVip(token, money)
                .enqueue(ResponseCallback(callback))
    }

    private fun submitRegistration(userName: String, password: String, nickName: String, callback: ResultListener?) {
        if (callback == null) {
            return
        }
        // The call takes nickName before password, the reverse of this method's parameter order.
        ApiClient.instance.createService(ApiService::class.java)
                .register(userName, nickName, password, "d")
                .enqueue(ResponseCallback(callback))
    }

    private fun submitToken(token: String, callback: ResultListener?) {
        if (callback == null) {
            return
        }
        // Sends the stored token and expects fresh UserInfo through the shared callback.
        ApiClient.instance.createService(ApiService::class.java)
                .refreshToken(token)
                .enqueue(ResponseCallback(callback))
    }

    /**
     * Both methods are called before the dialog closes.
     */
    interface ResultListener {

        fun onSuccess(errorCode: Int, info: UserInfo)

        fun onError(errorCode: Int, msg: String)

    }

    companion object {
        fun showLogin(fm: FragmentManager, message: String, userName: String, pwd: String, callback: ResultListener?) {
            val dialog = RequestDialog()
            // Each factory sets exactly the fields its mode reads in onViewCreated: login and
            // register need the user name and password, register also the nickname, and payment
            // and token refresh need the token, with payment also needing money.
            dialog.configure(message, callback, 1).setUserName(userName).setPassword(pwd).setCancelableFlag(false).showIfNotAdded(fm)
        }

        fun showPayment(fm: FragmentManager, message: String, token: String, money: String, callback: ResultListener?) {
            val dialog = RequestDialog()
            dialog.configure(message, callback, 4).setToken(token).setMoney(money).setCancelableFlag(false).showIfNotAdded(fm)
        }

        fun showRegister(fm: FragmentManager, message: String, userName: String, pwd: String, nickName: String, callback: ResultListener?) {
            val dialog = RequestDialog()
            dialog.configure(message, callback, 2).setUserName(userName).setPassword(pwd).setNickName(nickName).setCancelableFlag(false).showIfNotAdded(fm)
        }

        fun showTokenRequest(fm: FragmentManager, message: String, token: String, callback: ResultListener?) {
            val dialog = RequestDialog()
            dialog.configure(message, callback, 3).setToken(token).setCancelableFlag(false).showIfNotAdded(fm)
        }
    }
}

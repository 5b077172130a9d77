/*
 * Shows a centered loading dialog while it asks the server for a payload through
 * ApiService.downloadMusicLimited, using the stored user's id. On a 200 response with non-empty
 * data, the data goes through TextCodec.decodeText and the result is handed to the VerifyCallback.
 * Any other error code shows the server's errorMsg as a toast. Every outcome, including a network
 * failure, ends in scheduleDismiss, so the dialog closes by itself about two seconds later.
 */
package com.cyleto.russiantool.core.home.view

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.haoyunhwhuaweixiaomivivo.hyun88oppotencentyinghang.R
import com.cyleto.lib.dialog.BaseDialogFragment
import com.cyleto.russiantool.db.TextCodec
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.helper.ToastUtil
import com.cyleto.russiantool.net.ApiClient
import com.cyleto.russiantool.net.ApiService
import com.cyleto.russiantool.net.ResponseModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VerifyLoadingDialog : BaseDialogFragment() {

    interface VerifyCallback {
        fun onVerified(encryptText: String)
    }

    private var callback: VerifyCallback? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvMsg = view.findViewById<View>(R.id.tv_msg) as TextView
        tvMsg.text = "校验中..."
        requestVerify()
    }

    private fun requestVerify() {
        // The request starts as soon as the view exists, and Retrofit on Android delivers the
        // callback on the main thread. PrefsManager.getUserInfo() must return a user here.
        ApiClient.instance.createService(ApiService::class.java).downloadMusicLimited(PrefsManager.getUserInfo()!!.id.toString(), "db", 1).enqueue(object : Callback<ResponseModel<String?>> {
            override fun onFailure(call: Call<ResponseModel<String?>>, t: Throwable) {
                scheduleDismiss()
            }

            override fun onResponse(call: Call<ResponseModel<String?>>, response: Response<ResponseModel<String?>>) {
                val model = response.body()
                if (model !== null) {
                    if (model!!.errorCode == 200) {
                        val data = model.data
                        // A 200 code with null or empty data gives no callback and no toast, but
                        // the dialog still closes.
                        if (!TextUtils.isEmpty(data)) {
                            val encryptedText = TextCodec.instance.decodeText(data!!)
                            callback?.onVerified(encryptedText)
                        }
                    } else {
                        ToastUtil.instance.showToast(model.errorMsg)
                    }
                }
                scheduleDismiss()
            }
        })
    }

    /**
     * Delays the dismiss by 2000 ms through the view's handler so the result stays on screen. If
     * the view is already gone, view is null, the elvis branch runs, and the dialog dismisses at
     * once.
     */
    private fun scheduleDismiss() {
        view?.postDelayed({ dismissAllowingStateLoss() }, 2000)
                ?: dismissAllowingStateLoss()
    }

    fun setCallback(action: VerifyCallback): VerifyLoadingDialog {
        callback = action
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return com.cyleto.russiantool.R.layout.dialog_center_loading
    }


    companion object Launcher {

        fun show(manager: FragmentManager, action: VerifyCallback) {
            VerifyLoadingDialog().apply {
                setCallback(action)
                // Made non-cancelable, which leaves scheduleDismiss to close it.
                setCancelableFlag(false)
                showIfNotAdded(manager)
            }
        }
    }

}

/*
 * Downloads a listening item's audio after a server call, while a non-cancelable loading dialog
 * stays on screen. show() stores the bean in the arguments, and onViewCreated reads it back and
 * starts the request right away. When the server returns code 200 with a non-empty address, the
 * address goes into bean.extra and DownloadRepository.restart begins the transfer. Every outcome
 * ends in dismissWithMessage.
 */
package com.cyleto.russiantool.core.listen

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.cyleto.russiantool.download.DownloadRepository
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.helper.ServerConfig
import com.cyleto.russiantool.helper.ToastUtil
import com.cyleto.russiantool.model.CategoryTable
import com.cyleto.russiantool.model.ListenBean
import com.cyleto.russiantool.net.ApiClient
import com.cyleto.russiantool.net.ApiService
import com.cyleto.russiantool.net.ResponseModel
import com.cyleto.russiantool.widget.LoadingDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DownloadDialogFragment : LoadingDialog() {
    /**
     * show() puts this in the arguments, which a recreated dialog gets back, and onViewCreated
     * reads it from there.
     */
    private lateinit var bean: ListenBean

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bean = requireArguments().getSerializable("bean") as ListenBean
        requestDownload()
    }

    /**
     * When the view exists, this waits 2000 ms, shows the toast and then dismisses the dialog.
     * With no view it dismisses at once and shows no message.
     */
    private fun dismissWithMessage(msg: String?) {
        if (view != null) {
            view?.postDelayed({
                ToastUtil.showToast(msg)
                dismissAllowingStateLoss()
            }, 2000)
        } else {
            dismissAllowingStateLoss()
        }
    }

    private fun requestDownload() {
        val apiService = ApiClient.createService(ApiService::class.java)
        // The !! throws if CategoryTable has no key for bean.type.
        apiService
            .downloadMusic(
                PrefsManager.getUserIdString(),
                CategoryTable.instance.getKeyAt(bean.type)!!,
                bean.id,
            )
            .enqueue(object : Callback<ResponseModel<String>> {
                override fun onResponse(
                    call: Call<ResponseModel<String>>,
                    response: Response<ResponseModel<String>>,
                ) {
                    val body = response.body()
                    var msg: String? = null
                    // msg starts as the server's errorMsg. It is cleared only on success, so the
                    // final dismissWithMessage toasts the error text for a non-200 code and passes
                    // null for a missing body.
                    if (body != null) {
                        msg = body.errorMsg
                        if (body.errorCode == 200) {
                            val data = body.data
                            if (!data.isNullOrEmpty()) {
                                if (!data.startsWith("http")) {// 不是完整地址时，拼接成服务器地址
                                    // For example, data "a.mp3" is turned into a server address by
                                    // ServerConfig.getListenUrl. Data starting with "https:" also
                                    // matches "http" and is stored unchanged.
                                    bean.extra = ServerConfig.getListenUrl(bean, data)
                                } else {
                                    bean.extra = data
                                }
                                // bean.extra must be set before restart, because it carries the
                                // address the download uses.
                                DownloadRepository.restart(context, bean)
                                msg = null
                            } else {
                                dismissWithMessage("null")
                            }
                        }
                    }
                    dismissWithMessage(msg)
                }

                override fun onFailure(call: Call<ResponseModel<String>>, t: Throwable) {
                    dismissWithMessage(null)
                }
            })
    }

    companion object {
        fun show(manager: FragmentManager, bean: ListenBean) {
            val dialog = DownloadDialogFragment()
            dialog.message = "下载中..."
            dialog.arguments = Bundle().apply { putSerializable("bean", bean) }
            // The user can't dismiss the dialog, so it closes only through dismissWithMessage.
            dialog.setCancelableFlag(false)
            dialog.showIfNotAdded(manager)
        }
    }
}

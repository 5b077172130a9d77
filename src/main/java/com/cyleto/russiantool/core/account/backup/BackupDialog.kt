/*
 * Shows a loading dialog that runs one cloud operation on the vocabulary collection, chosen by
 * mode before the dialog is shown. The operation is one of three: upload the local groups and
 * words, download the account's backup, or download the backup named by the CollBean given through
 * setData. mode and data must be set through the chained setters before the view is created,
 * because onViewCreated reads them once and starts the work. Each path writes a status into the
 * label, calls ApiService with the stored user token, reports the outcome in a toast and then
 * closes itself through dismissWithDelay. Both restore paths replace the whole local collection
 * table with the parsed backup.
 */
package com.cyleto.russiantool.core.account.backup

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.haoyunhwhuaweixiaomivivo.hyun88oppotencentyinghang.R
import com.cyleto.lib.dialog.BaseDialogFragment
import com.cyleto.russiantool.db.NewCollectionTable
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.helper.ToastUtil
import com.cyleto.russiantool.model.CollBean
import com.cyleto.russiantool.model.CollRequest
import com.cyleto.russiantool.net.ApiClient
import com.cyleto.russiantool.net.ApiService
import com.cyleto.russiantool.net.ResponseModel

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BackupDialog : BaseDialogFragment() {
    /**
     * Picks the operation in onViewCreated: 1 restores the backup held in data, 2 uploads, 3
     * restores. Any other value, including the default 0, just closes the dialog.
     */
    private var mode = 0
    /**
     * Bound in onViewCreated before any start method runs, since each of them writes its status
     * text here first.
     */
    private lateinit var mTextView: TextView
    private fun startBackup() {
        mTextView.text = "备份中..."
        // Without user info there is no token to send, so the dialog shows a toast and closes
        // without any network call.
        if (PrefsManager.getUserInfo() == null) {
            ToastUtil.instance.showToast("您尚未登录")
            dismissWithDelay()
            return
        }

        // The upload does not start here; it starts in uploadBackup once the collection has been
        // read off the main thread.
        loadCollections()
    }

    /**
     * Keeps the dialog up for 2000 ms so the result toast can be read, or closes at once when no
     * view is attached. dismissAllowingStateLoss avoids the exception a plain dismiss throws after
     * the host has saved its state.
     */
    private fun dismissWithDelay() {
        val v = view
        if (v != null) {
            v.postDelayed({ dismissAllowingStateLoss() }, 2000)
        } else
            dismissAllowingStateLoss()
    }

    private fun startRestore() {
        mTextView.text = "恢复中..."
        if (PrefsManager.getUserInfo() == null) {
            ToastUtil.instance.showToast("您尚未登录")
            dismissWithDelay()
            return
        }
        // Asks for the account's stored backup using only the token. startCloudRestore instead
        // requests one backup by id.
        ApiClient.instance.createService(ApiService::class.java).getCollections(PrefsManager.getUserInfo()!!.token!!).enqueue(object : Callback<ResponseModel<CollBean>> {
            override fun onResponse(call: Call<ResponseModel<CollBean>>, response: Response<ResponseModel<CollBean>>) {
                val model = response.body()
                if (model != null) {
                    // 200 is the server's success code; any other code shows the server's own
                    // errorMsg instead.
                    if (model.errorCode == 200) {
                        val bean = model.data
                        // The coll field is itself a JSON string of a CollRequest, so it is parsed
                        // a second time. replaceAll then swaps the local groups and words for the
                        // parsed ones.
                        val collRequest = Gson().fromJson(bean!!.coll, CollRequest::class.java)
                        NewCollectionTable.instance.replaceAll(collRequest.groups, collRequest.words)
                        ToastUtil.instance.showToast("恢复成功")
                    } else {
                        ToastUtil.instance.showToast(model.errorMsg)
                    }
                } else {
                    ToastUtil.instance.showToast("恢复失败，请重试！")
                }
                // Runs on every branch, so the dialog closes whatever the server replied.
                dismissWithDelay()
            }

            // A transport or conversion failure gets the same retry toast as an empty body.
            override fun onFailure(call: Call<ResponseModel<CollBean>>, t: Throwable) {
                ToastUtil.instance.showToast("恢复失败，请重试！")
                dismissWithDelay()
            }
        })
    }

    /**
     * CheckResult is suppressed because the returned Disposable is not kept, so the read and the
     * upload are not tied to the dialog's lifetime.
     */
    @SuppressLint("CheckResult")
    private fun loadCollections() {
        // CollectionLoader reads the table on the io scheduler. The result comes back on the main
        // thread so uploadBackup can show toasts and close the dialog.
        Flowable.fromCallable(CollectionLoader.instance)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { collRequest -> uploadBackup(collRequest) }
    }

    private fun startCloudRestore() {
        mTextView.text = "恢复中..."
        // data is set only through setData, which showCloudRestore calls. If data is null here,
        // the dialog closes without a toast.
        val entry = data
        if (entry == null
                || PrefsManager.getUserInfo() == null) {
            dismissWithDelay()
            return
        }
        // Requests the single backup with entry.id. The reply is handled exactly as in
        // startRestore.
        ApiClient.instance.createService(ApiService::class.java)
                .getCollectionById(PrefsManager.getUserInfo()!!.token!!, entry.id)
                .enqueue(object : Callback<ResponseModel<CollBean>> {
                    override fun onResponse(call: Call<ResponseModel<CollBean>>, response: Response<ResponseModel<CollBean>>) {
                        val model = response.body()
                        if (model != null) {
                            if (model.errorCode == 200) {
                                val bean = model.data
                                val collRequest = Gson().fromJson(bean!!.coll, CollRequest::class.java)
                                NewCollectionTable.instance.replaceAll(collRequest.groups, collRequest.words)
                                ToastUtil.instance.showToast("恢复成功")
                            } else {
                                ToastUtil.instance.showToast(model.errorMsg)
                            }
                        } else {
                            ToastUtil.instance.showToast("恢复失败，请重试！")
                        }
                        dismissWithDelay()
                    }

                    override fun onFailure(call: Call<ResponseModel<CollBean>>, t: Throwable) {
                        ToastUtil.instance.showToast("恢复失败，请重试！")
                        dismissWithDelay()
                    }
                })
    }

    override fun getLayoutId(): Int {
        return com.cyleto.russiantool.R.layout.dialog_center_loading
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * @param mode 1，恢复指定备份
     * 2，备份
     * 3，恢复
     */
    fun setMode(mode: Int): BackupDialog {
        this.mode = mode
        return this
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The label is bound before the when, because every start method writes to it.
        mTextView = view.findViewById<View>(R.id.tv_msg) as TextView
        when (mode) {
            1 -> {
                startCloudRestore()
            }
            2 -> {
                startBackup()
            }
            3 -> {
                startRestore()
            }
            else -> dismissWithDelay()
        }
    }

    /**
     * The backup chosen for mode 1; the other modes never read it.
     */
    private var data: CollBean? = null

    fun setData(data: CollBean): BackupDialog {
        this.data = data
        return this
    }

    private fun uploadBackup(collRequest: CollRequest) {
        // Only the word count is checked. For example, 3 groups with 0 words still gives the
        // empty-notebook toast and no upload.
        if (collRequest.words.size == 0) {
            ToastUtil.instance.showToast("您生词本暂无生词")
            dismissWithDelay()
            return
        }
        val gsonBuilder = GsonBuilder()
        // Without this, Gson escapes characters such as < and > as unicode sequences inside the
        // uploaded JSON.
        gsonBuilder.disableHtmlEscaping()
        val data = gsonBuilder.create().toJson(collRequest)

        // The word count is sent alongside the JSON. For example, 120 words send the count 120 and
        // one JSON object holding both words and groups.
        ApiClient.instance.createService(ApiService::class.java)
                .saveCollection(PrefsManager.getUserInfo()!!.token!!, collRequest.words.size, data)
                .enqueue(object : Callback<ResponseModel<String>> {
                    override fun onResponse(call: Call<ResponseModel<String>>, response: Response<ResponseModel<String>>) {
                        val model = response.body()
                        if (model != null) {
                            if (model.errorCode == 200) {
                                ToastUtil.instance.showToast("备份成功")
                            } else {
                                ToastUtil.instance.showToast(model.errorMsg)
                            }
                        } else {
                            ToastUtil.instance.showToast("备份失败，请重试！")
                        }
                        dismissWithDelay()
                    }

                    override fun onFailure(call: Call<ResponseModel<String>>, t: Throwable) {
                        ToastUtil.instance.showToast("备份失败，请重试！")
                        dismissWithDelay()
                    }
                })
    }

    companion object {
        /**
         * 远程恢复
         */
        fun showCloudRestore(fm: FragmentManager, data: CollBean) {
            val dialog = BackupDialog()
            // Each factory sets mode, and data where needed, before showIfNotAdded, because
            // onViewCreated reads them as soon as the view exists.
            dialog.setData(data).setMode(1).setCancelableFlag(false).showIfNotAdded(fm)
        }

        /**
         * 上传生词本
         */
        fun showBackup(fm: FragmentManager) {
            val dialog = BackupDialog()
            dialog.setMode(2).setCancelableFlag(false).showIfNotAdded(fm)
        }

        /**
         * 恢复
         */
        fun showRestore(fm: FragmentManager) {
            val dialog = BackupDialog()
            dialog.setMode(3).setCancelableFlag(false).showIfNotAdded(fm)
        }
    }
}

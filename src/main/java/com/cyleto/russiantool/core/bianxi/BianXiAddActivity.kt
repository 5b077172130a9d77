/*
 * Form for adding a word distinction, in which the user enters a word and its explanation. submit
 * sends both to the server and also saves them to the local ReadTable store. The remote call is
 * fire-and-forget through InsertCallback. The screen shows its success toast and finishes right
 * after queuing the request and writing the local row, without waiting for a reply.
 */
package com.cyleto.russiantool.core.bianxi

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.haoyunhwhuaweixiaomivivo.hyun88oppotencentyinghang.R
import com.cyleto.russiantool.core.BaseActivity
import com.cyleto.russiantool.db.ReadTable
import com.cyleto.russiantool.helper.SystemUtil
import com.cyleto.russiantool.model.ArticleBean
import com.cyleto.russiantool.net.ApiClient
import com.cyleto.russiantool.net.ApiService
import com.cyleto.russiantool.net.ResponseModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BianXiAddActivity : BaseActivity(), View.OnClickListener {
    private var translationInput: EditText? = null
    private var wordInput: EditText? = null
    private var insertButton: TextView? = null
    /**
     * This flag is set once the request is queued, and submit returns early while it is true, so a
     * repeated tap cannot send twice.
     */
    private var submitting = false
    override fun getLayoutId(): Int {
        return com.cyleto.russiantool.R.layout.activity_bianxi_add
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        translationInput = findViewById<View>(R.id.et_trans_insertdb) as EditText
        wordInput = findViewById<View>(R.id.et_word_insertdb) as EditText
        insertButton = findViewById<View>(R.id.mInsertAction) as TextView
        insertButton!!.setOnClickListener(this)
        title = "添加词汇辨析"
    }

    private fun submit() {
        SystemUtil.hideKeyboard(this)
        if (submitting) {
            return
        }
        // The explanation is validated before the word, so with both empty only the explanation
        // toast appears.
        if (TextUtils.isEmpty(translationInput!!.text)) {
            Toast.makeText(this, "请输入辨析详解", Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(wordInput!!.text)) {
            Toast.makeText(this, "请输入辨析词汇", Toast.LENGTH_SHORT).show()
            return
        }
        // Only the server copy carries the version suffix: for an explanation "X" and version name
        // 1.2 it sends "X $$ 1.2 辨析". If the package lookup fails, the plain text is sent.
        var content = translationInput!!.text.toString()
        try {
            val packageInfo = packageManager.getPackageInfo(this.packageName, 0)
            content = content + " $$ " + packageInfo.versionName + " 辨析"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        submitting = true
        val feedbackService = ApiClient.createService(ApiService::class.java, ApiClient.getBaseUrl())
        feedbackService.submitFeedback(content, wordInput!!.text.toString(), "russiantool").enqueue(InsertCallback())
        // The local ArticleBean is built from the word and from the explanation read again from
        // its field, without the version suffix.
        ReadTable.instance.insertChbx(
                ArticleBean(wordInput!!.text.toString(), translationInput!!.text.toString()))
        Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show()
        finish()
    }

    override fun onClick(v: View) {
        if (v.id == R.id.mInsertAction) {
            submit()
        }
    }

    /**
     * Both outcomes are ignored, so a failed request leaves the local row and the success toast in
     * place.
     */
    internal class InsertCallback : Callback<ResponseModel<String>?> {
        override fun onResponse(call: Call<ResponseModel<String>?>, response: Response<ResponseModel<String>?>) {
        }

        override fun onFailure(call: Call<ResponseModel<String>?>, t: Throwable) {}
    }

    companion object {
        fun start(context: Context?) {
            if (context == null) {
                return
            }
            context.startActivity(Intent(context, BianXiAddActivity::class.java))
        }
    }
}

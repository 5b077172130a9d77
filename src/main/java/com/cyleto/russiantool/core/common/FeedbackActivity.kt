/*
 * Collects a feedback message and a QQ contact field and sends them to the server through
 * Retrofit. onCreate binds the inputs and wires both the submit button and the help text to
 * onClick, which either submits or opens the help page through AdNavigator. submitFeedback checks
 * both fields, appends the app version to the message and enqueues the request. The submitting
 * flag blocks repeat sends until a callback clears it.
 */
package com.cyleto.russiantool.core.common

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseActivity
import com.cyleto.russiantool.helper.AdNavigator
import com.cyleto.russiantool.helper.SystemUtil
import com.cyleto.russiantool.net.ApiClient
import com.cyleto.russiantool.net.ApiService
import com.cyleto.russiantool.net.ResponseModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeedbackActivity : BaseActivity(), View.OnClickListener {
    private var msgInput: EditText? = null
    private var addrInput: EditText? = null
    private var submitBtn: Button? = null
    /**
     * True from enqueue until onResponse or onFailure runs; taps in between return early without a
     * second request.
     */
    private var submitting = false

    override fun getLayoutId(): Int =
        R.layout.activity_feedback

    override fun onClick(v: View) {
        when (v.id) {
            R.id.feedback_btn -> submitFeedback()
            com.haoyunhwhuaweixiaomivivo.hyun88oppotencentyinghang.R.id.mHelpAction ->AdNavigator.openPage(
                this,
                "http://help.example/help.html",
                "帮助",
                true
            )

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        msgInput = findViewById<View>(R.id.feedback_msg) as EditText
        addrInput = findViewById<View>(R.id.feedback_addr) as EditText
        submitBtn = findViewById<View>(R.id.feedback_btn) as Button
        submitBtn!!.setOnClickListener(this)
        findViewById<TextView>(R.id.mHelpAction).setOnClickListener(this)
        title = "反馈"
    }

    private fun submitFeedback() {
        // The keyboard is hidden before the guard, so even an ignored tap closes it.
        SystemUtil.hideKeyboard(this)
        if (submitting) return
        if (TextUtils.isEmpty(msgInput!!.text)) {
            Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(addrInput!!.text)) {
            Toast.makeText(this, "请输入QQ", Toast.LENGTH_SHORT).show()
            return
        }

        var content = msgInput!!.text.toString()
        try {
            // The server receives the message text, then " $$ ", then the version name. If the
            // package lookup throws, the text is sent on its own.
            content += " $$ " + packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        submitting = true
        val client =
            ApiClient.createService(ApiService::class.java, ApiClient.getBaseUrl())
        // Sends the message, the contact text and a fixed string literal as the third argument.
        client.submitFeedback(content, addrInput!!.text.toString(), "russiantool")
            .enqueue(object : Callback<ResponseModel<String>> {
                override fun onResponse(
                    call: Call<ResponseModel<String>>,
                    response: Response<ResponseModel<String>>
                ) {
                    // Runs for any HTTP response with no check of status or body, so the thanks
                    // toast and finish follow every server reply.
                    submitting = false
                    Toast.makeText(this@FeedbackActivity, "谢谢您的反馈", Toast.LENGTH_SHORT).show()
                    submitBtn!!.text = "提交"
                    finish()
                }

                override fun onFailure(call: Call<ResponseModel<String>>, t: Throwable) {
                    // On a network failure the screen stays open with the inputs intact, so submit
                    // can be tapped again.
                    submitting = false
                    submitBtn!!.text = "提交"
                    Toast.makeText(this@FeedbackActivity, "网络异常", Toast.LENGTH_SHORT).show()
                }
            })
    }

    companion object Launcher {

        fun start(activity: Context?) {
            activity?.startActivity(Intent(activity, FeedbackActivity::class.java))
        }
    }
}

/*
 * Collects an error description and an optional suggestion for a dictionary word and posts them to
 * the server with reportError. The Launcher shows the dialog only when both the word and the
 * FragmentManager are non-null, and marks it non-cancelable so it closes through its own buttons.
 * On confirm, submitWordError queues the request with WordWrongCallback. The dialog then dismisses
 * right away rather than waiting for the reply.
 */
package com.cyleto.russiantool.core.home.view

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentManager
import com.cyleto.lib.dialog.BaseDialogFragment
import com.cyleto.russiantool.R
import com.cyleto.russiantool.model.Word
import com.cyleto.russiantool.net.ApiClient
import com.cyleto.russiantool.net.ApiService
import com.cyleto.russiantool.net.ResponseModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WordWrongDialog : BaseDialogFragment(), View.OnClickListener {

    private var word: Word? = null
    private var errorField: EditText? = null
    private var adviceField: EditText? = null

    /**
     * Each field is trimmed with c <= ' ', which strips spaces and ASCII control characters from
     * both ends, so "  bad \n" becomes "bad". A blank error text sends nothing, though the click
     * still dismisses the dialog. The word's indexword names the entry being reported and must be
     * non-null.
     */
    private fun submitWordError() {
        word?.let {
            val errorText = errorField!!.text.toString().trim { c -> c <= ' ' }
            if (errorText.isEmpty()) return
            val client = ApiClient.instance
            client.createService(ApiService::class.java, client.getBaseUrl())
                    .reportError(it.indexword!!, errorField!!.text.toString().trim { c -> c <= ' ' },
                            adviceField!!.text.toString().trim { c -> c <= ' ' })
                    .enqueue(WordWrongCallback())
        }
    }

    /**
     * OK submits and then dismisses, whether or not a request was actually sent.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_cancle_dialog_word_wrong -> dismissAllowingStateLoss()
            R.id.btn_ok_dialog_word_wrong -> {
                submitWordError()
                dismissAllowingStateLoss()
            }
            else -> {
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        errorField = view.findViewById(R.id.et_error_dialog_word_wrong)
        adviceField = view.findViewById(R.id.et_advice_dialog_word_wrong)
        view.findViewById<View>(R.id.btn_cancle_dialog_word_wrong).setOnClickListener(this)
        view.findViewById<View>(R.id.btn_ok_dialog_word_wrong).setOnClickListener(this)
    }

    fun setWord(word: Word?) : WordWrongDialog {
        this.word = word
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId() = R.layout.home_dialog_word_wrong

    class WordWrongCallback : Callback<ResponseModel<String?>> {
        override fun onFailure(call: Call<ResponseModel<String?>>, t: Throwable) {
        }

        override fun onResponse(call: Call<ResponseModel<String?>>, response: Response<ResponseModel<String?>>) {
        }
    }

    companion object Launcher {
        fun show(fragmentManager: FragmentManager?, word: Word?) {
            // A null word or a null manager shows nothing.
            word?.let { w ->
                fragmentManager?.let { f ->
                    WordWrongDialog().apply {
                        setWord(w)
                        setCancelableFlag(false)
                        showIfNotAdded(f)
                    }
                }
            }
        }
    }

}

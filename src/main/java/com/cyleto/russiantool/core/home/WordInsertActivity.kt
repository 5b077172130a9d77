/*
 * Lets the user add or edit an entry stored in WTable. fillFields takes the "key" extra and strips
 * caret and stress marks. If WTable has an entry for that form, it fills all four fields and
 * relabels the action button. onInsertAction saves a new Word, closes the screen, then posts the
 * same Word as JSON through ApiService.submitFeedback with type "insert", ignoring the reply. The
 * two labels tv_bh and tv_sy show or hide the bianhua and shuangyu fields.
 */
package com.cyleto.russiantool.core.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.GsonBuilder
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseActivity
import com.cyleto.russiantool.db.WTable
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.helper.ToastUtil
import com.cyleto.russiantool.model.Word
import com.cyleto.russiantool.net.ApiClient
import com.cyleto.russiantool.net.ApiService
import com.cyleto.russiantool.net.ResponseModel
import kotlinx.android.synthetic.main.activity_word_insert.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WordInsertActivity : BaseActivity() , View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_word_insert
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fillFields()
    }

    private fun fillFields() {
        // start passes an empty string for a null key, so that case gives an empty field and no
        // lookup.
        var queryWord: String = intent.getStringExtra("key")
        queryWord = queryWord.replace("\\^".toRegex(), "")
        queryWord = queryWord.replace("\u0301".toRegex(), "")
        et_word_insertdb.setText(queryWord)
        if (!queryWord.isBlank()) {
            val word = WTable.instance.queryWord(queryWord)
            Log.e("WordInsert", queryWord + "                             ->            " + word)
            if (word != null) {
                et_word_insertdb.setText(word.word)
                et_trans_insertdb.setText(word.translation)
                et_bhtrans_insertdb.setText(word.bianhua)
                et_sy_insertdb.setText(word.shuangyu)
                // Only the label changes; the save path below is the same for new and existing
                // entries.
                mInsertAction.text = "修改"
            }
        }
        tv_bh.setOnClickListener(this)
        tv_sy.setOnClickListener(this)
    }

    fun onInsertAction(view: View) {
        val newWord = et_word_insertdb.text.toString().trim()
        val newTrans = et_trans_insertdb.text.toString().trim()
        val newbhwordtrans = et_bhtrans_insertdb.text.toString().trim()
        val newsywordtrans = et_sy_insertdb.text.toString().trim()
        // Only the word and translation are required. bianhua and shuangyu may be saved as empty
        // strings.
        if (!newWord.isBlank() && !newTrans.isBlank()) {
            val word = Word()
            // indexword is lowercased as well as stripped, so "Дом^" becomes "дом", while word
            // keeps the user's spelling with its stress marks.
            val index = newWord.toLowerCase().replace("\\^".toRegex(), "").replace("\u0301".toRegex(), "")
            word.indexword = index
            word.word = newWord
            word.translation = newTrans
            word.bianhua = newbhwordtrans
            word.shuangyu = newsywordtrans
            WTable.instance.saveWord(word)
            val builder = GsonBuilder()
            // The same pretty-printed JSON is logged and then sent below.
            builder.setPrettyPrinting()
            val json = builder.create().toJson(word)
            Log.e("WordInsert", json)
            ToastUtil.instance.showToast("成功")
            // finish() only schedules the close, so the code after it still runs, and the request
            // is enqueued after the local save.
            finish()

            val submitCall = ApiClient.instance.createService(ApiService::class.java)
                .submitFeedback(json, PrefsManager.getUserIdString(), "insert")
            // Both callbacks are empty, so the network result changes neither the saved entry nor
            // what the user sees.
            submitCall.enqueue(WordInsertCallback())
        } else {
            ToastUtil.instance.showToast("请填写完整内容")
        }
    }

    /**
     * This is a nested class, not an inner one, so the pending call holds no reference to the
     * closing activity.
     */
    class WordInsertCallback : Callback<ResponseModel<String>> {
        override fun onFailure(call: Call<ResponseModel<String>>, t: Throwable) {

        }

        override fun onResponse(call: Call<ResponseModel<String>>, response: Response<ResponseModel<String>>) {

        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_bh -> {
                // The field is looked up on each click. A visible field collapses and gets the
                // plus icon; a hidden one expands and gets the minus icon.
                val et_bh = findViewById<EditText>(R.id.et_bhtrans_insertdb)
                if (et_bh.visibility == View.VISIBLE) {
                    et_bh.visibility = View.GONE
                    findViewById<TextView>(R.id.tv_bh).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search_plus,0, 0, 0)
                } else {
                    et_bh.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_bh).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search_minus,0, 0, 0)
                }
            }
            R.id.tv_sy -> {
                val et_sy = findViewById<EditText>(R.id.et_sy_insertdb)
                if (et_sy.visibility == View.VISIBLE) {
                    et_sy.visibility = View.GONE
                    findViewById<TextView>(R.id.tv_sy).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search_plus,0, 0, 0)
                } else {
                    et_sy.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_sy).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search_minus,0, 0, 0)
                }
            }
        }
    }

    companion object {
        /** 启动  */
        fun start(context: Context?, key: String?) {
            // Unlike the other start methods, a null key still opens the screen, with an empty
            // string so that fillFields always receives a string.
            if (context != null) {
                val intent = Intent(context, WordInsertActivity::class.java)
                intent.putExtra("key", key ?: "")
                context.startActivity(intent)
            }
        }
    }
}

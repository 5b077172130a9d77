/*
 * Shows the Russian renderings of the pinyin syllables typed into a search box, above a list of
 * every pinyin entry in the loaded table. onCreate loads the table, then binds the views, then
 * wires the list and the text watcher, because each later step dereferences what an earlier one
 * set. Each edit goes to onTextChanged, which records where it happened, and then to
 * afterTextChanged, which turns a typed v into ü and reruns the conversion. A long press on the
 * result copies its trimmed text.
 */
package com.cyleto.russiantool.core.common

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView

import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseActivity
import com.cyleto.russiantool.helper.ClipboardHelper
import com.cyleto.russiantool.helper.TextFormatter
import com.cyleto.russiantool.helper.ToastUtil

class PinYinToRussianActivity : BaseActivity(), TextWatcher, View.OnLongClickListener {

    private var resultView: TextView? = null
    private var searchInput: EditText? = null
    /**
     * Holds parallel keys and values: the value at an index is the rendering of the key at the
     * same index. The adapter reads the same table.
     */
    private var dictionary: TextFormatter.PinyinTable? = null
    private var adapter: PinYinToRuAdapter? = null
    /**
     * Start offset of the user's last edit. onTextChanged writes it and afterTextChanged reads it
     * to place the cursor after a v has been replaced.
     */
    private var lastChangeStart: Int = 0
    private var resultList: ListView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("中俄拼音对照")
        initDictionary()
        bindViews()
        setupList()
    }

    private fun convertToRussian(pinyin: String){

        if (!TextUtils.isEmpty(pinyin)){
            // Splits on single spaces and drops trailing empty tokens, so "ni hao" gives [ni,
            // hao]. Each token must match a key exactly, and a token with no match is skipped
            // without any message.
            val keys = pinyin.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val sb = StringBuilder("")
            for (key in keys){
                val index = dictionary!!.keys.indexOf(key)
                if (index>-1){
                    sb.append(dictionary!!.values[index]).append(" ")
                }
            }
            val result = sb.toString()
            // When no token matched, the view shows a single space rather than an empty string.
            // Empty input returns early above and leaves the previous result on screen.
            resultView!!.text = if (TextUtils.isEmpty(result)) " " else result
        }
    }

    private fun setupList() {
        resultList!!.adapter = adapter
        searchInput!!.removeTextChangedListener(this)
        searchInput!!.addTextChangedListener(this)
        resultView!!.text = ""
    }

    private fun bindViews() {
        searchInput = findViewById<View>(R.id.et_search_pinyintorussian) as EditText
        resultList = findViewById<View>(R.id.lv_pinyintorussian) as ListView
        resultView = findViewById<View>(R.id.tv_result_pinyintorussian) as TextView
        resultView!!.setOnLongClickListener(this)
    }

    private fun initDictionary() {
        dictionary = TextFormatter.loadPinyin(this)
        adapter = PinYinToRuAdapter(this, dictionary)
    }

    override fun afterTextChanged(editable: Editable) {
        if (editable.toString().contains("v")) {
            // The watcher is detached while the text is rewritten, so setText does not re-enter
            // this method. Every v in the field becomes ü, so "lv" turns into "lü".
            searchInput!!.removeTextChangedListener(this)
            val str = editable.toString()
            searchInput!!.setText(str.replace("v".toRegex(), "ü"))
            searchInput!!.addTextChangedListener(this)
            // Puts the cursor one past the edit start recorded by onTextChanged. Typing v at
            // offset 1 after "l" gives "lü" with the cursor at 2, after the ü.
            searchInput!!.setSelection(lastChangeStart+1)
        }
        // Reads the field rather than editable because the text may just have been replaced, and
        // trims control characters and spaces from both ends.
        val pinyin = searchInput!!.text.toString().trim { it <= ' ' }
        convertToRussian(pinyin)
    }

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        Log.e("kim", "onTextChanged: $start     ,   $before    ,   $count" );
        lastChangeStart = start
    }

    override fun onLongClick(view: View): Boolean {
        when (view.id) {
            R.id.tv_result_pinyintorussian -> {

                val content = resultView!!.text.toString()
                // A result made only of whitespace is not copied, and that includes the single
                // space shown when nothing matched.
                if (content.trim { it <= ' ' }.isNotEmpty()) {
                    ClipboardHelper.copyToClipboard(this, content.trim { it <= ' ' })
                    ToastUtil.showToast("已复制到粘贴板")
                }
                return false
            }
            else -> {
                return false
            }
        }

    }

    /**
     * Shows one "key --> value" row per table key. getItem and getItemId return fixed
     * placeholders.
     */
    class PinYinToRuAdapter(private val mContext: Context, private val dictionary: TextFormatter.PinyinTable?) : BaseAdapter() {

        override fun getCount(): Int {
            return dictionary?.keys?.size ?: 0
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        @SuppressLint("SetTextI18n")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            val holder: PinYinToRuAdapter.ViewHolder
            val view: View?
            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_lv, parent, false)
                holder = ViewHolder()
                holder.wordView = view!!.findViewById<TextView>(R.id.word_item)
                view.tag = holder
            } else {
                holder = convertView.tag as PinYinToRuAdapter.ViewHolder
                view = convertView
            }
            holder.wordView!!.text = "${dictionary!!.keys[position]}   -->  ${dictionary.values[position]}"

            return view
        }

        inner class ViewHolder {
            var wordView: TextView? = null
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pinyintorussian
    }

    companion object {

        fun start(context: Context?) {
            if (context != null) {
                val intent = Intent(context, PinYinToRussianActivity::class.java)
                context.startActivity(intent)
            }
        }
    }
}

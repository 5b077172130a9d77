/*
 * Shows a dialog, which cannot be cancelled, that lets the user edit a word's translation and pick
 * a collection group, then hands both to a save callback. The companion show() creates the dialog,
 * stores the listener and word on it, and shows it. onViewCreated then fills the text field from
 * the word. It loads the groups into the spinner, adds a group with id 0 in front, and preselects
 * the group whose id matches the stored current group id. Spinner selections update selectedIndex,
 * which onClick reads when the confirm button is pressed.
 */
package com.cyleto.russiantool.core.home.view

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import androidx.fragment.app.FragmentManager
import com.cyleto.lib.dialog.BaseDialogFragment
import com.cyleto.russiantool.R
import com.cyleto.russiantool.db.NewCollectionTable
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.model.CollectionGroup
import com.cyleto.russiantool.model.Word

class AddCollectionDialog : BaseDialogFragment(), View.OnClickListener, AdapterView.OnItemSelectedListener {
    private var listener: OnSaveListener? = null
    private var word: Word? = null

    private lateinit var mEditText: EditText
    private lateinit var mGroupSelectView: Spinner

    private lateinit var mGroups: MutableList<CollectionGroup>
    /**
     * Index into mGroups of the spinner's current item. It stays 0, the group added in front,
     * until onItemSelected fires.
     */
    private var selectedIndex = 0

    private var cache: HashMap<Int, View>? = null

    private fun setListener(listener: OnSaveListener?) {
        this.listener = listener
    }

    private fun setWord(word: Word?) {
        this.word = word
    }

    override fun getLayoutId(): Int {
        return R.layout.home_dialog_addcollection
    }

    fun clearCache() {
        if (cache != null) {
            cache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.btnno) {
            dismissAllowingStateLoss()
        } else if (id == R.id.btnyes) {
            val trimmedText = mEditText.getText().toString().trim { it <= ' ' }
            if (!TextUtils.isEmpty(trimmedText) && listener != null) {
                word?.translation = mEditText.getText().toString()
                listener?.onSave(word, mGroups.get(selectedIndex))
            }
            // Runs whether or not onSave was called, so confirming always closes the dialog.
            dismissAllowingStateLoss()
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        selectedIndex = position
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mEditText = view.findViewById(R.id.edittitle)
        mGroupSelectView = view.findViewById(R.id.spinner1)
        view.findViewById<View>(R.id.btnyes).setOnClickListener(this)
        view.findViewById<View>(R.id.btnno).setOnClickListener(this)
        mGroupSelectView.setOnItemSelectedListener(this)
        mEditText.setText(word?.translation)

        // The id-0 group is inserted at index 0 so that spinner positions equal mGroups indices,
        // which selectedIndex and the loop below rely on.
        mGroups = NewCollectionTable.instance.groupsByAsc
        mGroups.add(0, CollectionGroup(0, "默认"))
        val arrayAdapter = ArrayAdapter<CollectionGroup>(
            view.context,
            R.layout.home_collection_dialog_item_spinner,
            mGroups
        )
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mGroupSelectView.setAdapter(arrayAdapter)
        // With groups of ids [0, 5, 9] and a current id of 9, position 2 is selected. If no id
        // matches, no selection is set and the spinner stays on position 0.
        val currentIndex = PrefsManager.getCurrentGroupId()
        for (i in mGroups.indices) {
            if (currentIndex == mGroups.get(i).id) {
                mGroupSelectView.setSelection(i)
                break
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    interface OnSaveListener {
        fun onSave(word: Word?, group: CollectionGroup)
    }

    companion object {
        /**
         * Does nothing when fragmentManager is null. The listener and word are stored before
         * showing because onViewCreated reads word.
         */
        fun show(
            fragmentManager: FragmentManager?, listener: OnSaveListener?, word: Word?
        ) {
            if (fragmentManager != null) {
                val dialog = AddCollectionDialog()
                dialog.setListener(listener)
                dialog.setWord(word)
                dialog.setCancelableFlag(false)
                dialog.showIfNotAdded(fragmentManager)
            }
        }
    }
}

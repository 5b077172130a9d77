/*
 * Shows a dialog that edits a collection group's title and hands the result to a RenameListener.
 * The companion show() calls configure() before displaying, because onViewCreated reads mGroup to
 * prefill the field. The field starts with the current title and the cursor at its end. The yes
 * button closes the dialog and passes a non-blank trimmed title together with the same group
 * object to the listener. The no button only closes the dialog.
 */
package com.cyleto.russiantool.core.collection.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentManager
import com.cyleto.lib.dialog.BaseDialogFragment
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.collection.listener.RenameListener
import com.cyleto.russiantool.model.CollectionGroup

class RenameGroupDialog : BaseDialogFragment(), View.OnClickListener {
    companion object {
        /**
         * Configuring first is required: mGroup is lateinit, and onViewCreated throws if the group
         * was never set.
         */
        fun show(manager: FragmentManager, group: CollectionGroup, listener: RenameListener) {
            val dialog = RenameGroupDialog()
            dialog.configure(group, listener)
            dialog.showIfNotAdded(manager)
        }
    }

    private lateinit var mEditText: EditText
    private var listener: RenameListener? = null
    private lateinit var mGroup: CollectionGroup

    fun configure(group: CollectionGroup, listener: RenameListener): RenameGroupDialog {
        this.mGroup = group
        this.listener = listener
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.collection_dialog_rename
    }

    override fun onClick(view: View?) {
        val viewId = view?.id
        if (viewId == R.id.btnyes) {
            this.dismissAllowingStateLoss()
            // trim drops every leading and trailing char at or below ' ', so spaces, tabs and
            // newlines count; "  Verbs\n" becomes "Verbs", and an all-blank input becomes empty.
            val title = mEditText.text.toString().trim { it <= ' ' }
            // An empty title closes the dialog without calling the listener, so the group keeps
            // its old name.
            if (!TextUtils.isEmpty(title)) {
                val currentListener = this.listener
                if (currentListener != null) {
                    val trimmedTitle = mEditText.text.toString().trim { it <= ' ' }
                    currentListener.onGroupRenamed(trimmedTitle, this.mGroup)
                }
            }
        } else if (viewId == R.id.btnno) {
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog the system recreates has neither its group nor its listener, so it closes.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss()
            return
        }
        mEditText = view.findViewById<EditText>(R.id.edittitle)
        mEditText.setText(mGroup.title)
        // Places the cursor after the prefilled text; a null title throws here.
        mEditText.setSelection(mGroup.title!!.length)
        view.findViewById<View>(R.id.btnyes).setOnClickListener(this)
        view.findViewById<View>(R.id.btnno).setOnClickListener(this)
    }
}

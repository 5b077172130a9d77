/*
 * Asks the user to confirm a chosen cloud backup, showing the backup's creation time taken from
 * the CollBean. Pressing yes runs the caller's ConfirmAction. show() sets data and action before
 * showIfNotAdded, since onViewCreated reads data once to fill the message. Both buttons close the
 * dialog, and yes calls the action before closing.
 */
package com.cyleto.russiantool.core.account.backup

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.cyleto.lib.dialog.BaseDialogFragment
import com.cyleto.russiantool.R
import com.cyleto.russiantool.helper.DateUtils
import com.cyleto.russiantool.model.CollBean

import java.util.Locale

open class CollMenuDialog : BaseDialogFragment(), View.OnClickListener {

    private var data: CollBean? = null

    /**
     * Nullable, so pressing yes with no action set only closes the dialog.
     */
    private var action: ConfirmAction? = null

    fun setAction(action: ConfirmAction): CollMenuDialog {
        this.action = action
        return this
    }

    interface ConfirmAction {
        fun onConfirm()
    }

    override fun getLayoutId(): Int {
        return R.layout.coll_menu
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnno -> dismissAllowingStateLoss()
            R.id.btnyes -> {
                action?.onConfirm()
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.btnno).setOnClickListener(this)
        view.findViewById<View>(R.id.btnyes).setOnClickListener(this)
        // Makes the root view focusable after both buttons are wired to this dialog's onClick.
        view.isFocusable = true
        val tv = view.findViewById<TextView>(R.id.msg)
        // Without data, the msg view keeps the text from the layout. ctime is formatted with the
        // shared date-time pattern.
        if (data != null) {
            tv.text = String.format(Locale.getDefault(), "备份时间：%s",
                    DateUtils.formatMillis(data!!.ctime,
                            DateUtils.dateTimeFormat))
        }
    }

    fun setData(data: CollBean): CollMenuDialog {
        this.data = data
        return this
    }

    companion object {
        /**
         * Sets data and action together, so a dialog shown through here always has both.
         */
        fun show(fm: FragmentManager, data: CollBean, action: ConfirmAction) {
            val dialog = CollMenuDialog()
            dialog.setData(data).setAction(action)
            dialog.showIfNotAdded(fm)
        }
    }
}

/*
 * Shows a bottom-positioned confirm/cancel dialog and reports the delete choice through one
 * listener callback. The Launcher builds it only when a FragmentManager is given and attaches the
 * listener before showing it. A tap on the delete row calls the listener and then dismisses the
 * dialog. Cancel only dismisses.
 */
package com.cyleto.russiantool.core.home.view

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.haoyunhwhuaweixiaomivivo.hyun88oppotencentyinghang.R
import com.cyleto.lib.dialog.BaseDialogFragment
import com.cyleto.russiantool.widget.FontTextView

class DeleteMenuDialog : BaseDialogFragment(), View.OnClickListener {

    interface DeleteListener {
        fun onDelete()
    }

    private var listener: DeleteListener? = null
    /**
     * Returns this so calls can be chained. With a null listener, the delete row just dismisses
     * the dialog.
     */
    fun setListener(listener: DeleteListener?): DeleteMenuDialog {
        this.listener = listener
        return this
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.dialog_menu_del_del -> {
                listener?.onDelete()
                // The listener runs before the dismiss, so it executes while the dialog is still
                // shown. The state-loss variant avoids an exception if the host's state was
                // already saved.
                dismissAllowingStateLoss()
            }
            R.id.dialog_menu_del_cancle -> {
                dismissAllowingStateLoss()
            }
            else -> {
            }
        }
    }

    override fun getLayoutId() = com.cyleto.russiantool.R.layout.home_dialog_menu_del

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<FontTextView>(com.cyleto.russiantool.R.id.dialog_menu_del_del).setOnClickListener(this)
        view.findViewById<FontTextView>(com.cyleto.russiantool.R.id.dialog_menu_del_cancle).setOnClickListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Launcher {
        fun show(manager: FragmentManager?, action: DeleteListener) {
            // With a null manager nothing is shown and the listener is dropped.
            manager?.let {
                DeleteMenuDialog().apply {
                    setListener(action)
                    useBottomPosition()
                    showIfNotAdded(it)
                }
            }
        }
    }
}

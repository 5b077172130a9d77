/*
 * Builds a notice dialog with a title, a message and one action button. show stores the three
 * strings and the listener in fields, sets the cancelable flag to false and shows the dialog only
 * if it is not already added. onViewCreated then copies the fields into the layout once, so setter
 * calls made after the view exists are not displayed. Tapping the action runs the listener, if
 * there is one, and then dismisses with state loss allowed.
 */
package com.cyleto.russiantool.widget

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.cyleto.lib.dialog.BaseDialogFragment
import com.cyleto.russiantool.R

/**
 * 主要的使用通知提示
 */
class NotifyDialog : BaseDialogFragment() {
    /**
     * This default title appears when setTitle is never called; the message and the action default
     * to empty text.
     */
    private var title: String = "标题"
    private var message: String = ""
    private var action: String = ""
    /**
     * This is a plain field with no saved state, so a dialog that the framework recreates comes
     * back without its listener.
     */
    var listener: ActionListener? = null

    fun setTitle(title: String) {
        this.title = title
    }

    fun setMessage(message: String) {
        this.message = message
    }

    fun setAction(action: String) {
        this.action = action
    }

    override fun getLayoutId(): Int =
        R.layout.dialog_notify

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.mTitleText).text = title
        requireView().findViewById<TextView>(R.id.mMessageText).text = message
        requireView().findViewById<TextView>(R.id.mActionText).text = action
        requireView().findViewById<TextView>(R.id.mActionText).setOnClickListener {
            // The listener runs before the dismissal, while the dialog is still attached.
            listener?.onAction()
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface ActionListener {
        fun onAction()
    }

    companion object {
        fun show(
            manager: FragmentManager,
            title: String,
            message: String,
            action: String,
            listener: ActionListener?
        ) {
            val dialog = NotifyDialog()
            dialog.setTitle(title)
            dialog.setMessage(message)
            dialog.setAction(action)
            dialog.listener = listener
            dialog.setCancelableFlag(false)
            dialog.showIfNotAdded(manager)
        }
    }

}

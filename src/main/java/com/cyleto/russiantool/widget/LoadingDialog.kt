/*
 * Center loading dialog that shows the message text. onViewCreated copies message into tv_msg only
 * once, so message must be set before the dialog's view is created. Subclasses can override the
 * default text.
 */
package com.cyleto.russiantool.widget

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.cyleto.lib.dialog.BaseDialogFragment
import com.cyleto.russiantool.R

open class LoadingDialog : BaseDialogFragment() {
    override fun getLayoutId(): Int =
        R.layout.dialog_center_loading
    open var message = "加载中.."

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_msg).text = message
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

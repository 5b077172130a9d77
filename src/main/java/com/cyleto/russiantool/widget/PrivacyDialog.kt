/*
 * Asks the user once to accept the privacy policy. show skips the dialog and calls the listener at
 * once if agreement is already stored; otherwise it shows a dialog with the cancelable flag set to
 * false. Agree notifies the listener, stores the agreement and then dismisses. Refuse only
 * dismisses, so the listener never fires and the next show call displays the dialog again. Tapping
 * the content2 text opens the privacy policy page.
 */
package com.cyleto.russiantool.widget

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.cyleto.lib.dialog.BaseDialogFragment
import com.cyleto.russiantool.R
import com.cyleto.russiantool.helper.AdNavigator
import com.cyleto.russiantool.helper.PrefsManager

class PrivacyDialog : BaseDialogFragment() {
    var listener: AgreeListener? = null
    override fun getLayoutId(): Int =
        R.layout.dialog_privacy

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.agree).setOnClickListener {
            listener?.onAgree()
            // The agreement is stored after the listener returns, so inside onAgree
            // isPrivacyAgreed still reports false.
            PrefsManager.setPrivacyAgreed(true)
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.refuse)
            .setOnClickListener { dismissAllowingStateLoss() }
        requireView().findViewById<TextView>(R.id.content2)
            .setOnClickListener(PrivacyLinkClickListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface AgreeListener {
        fun onAgree()
    }

    /**
     * A single stateless object shared by every dialog instance; it holds no reference to the
     * dialog and opens the page with the clicked view's context.
     */
    private object PrivacyLinkClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            AdNavigator.openWebPage(
                v.context,
                "http://app.example/docs/privacy.html",
                "隐私政策", true
            )
        }
    }

    companion object {
        fun show(manager: FragmentManager, listener: AgreeListener?) {
            // When agreement is already stored and the listener is null, nothing happens and no
            // dialog appears.
            if (PrefsManager.isPrivacyAgreed()) {
                if (listener != null) {
                    listener.onAgree()
                }
            } else {
                val dialog = PrivacyDialog()
                dialog.listener = listener
                dialog.setCancelableFlag(false)
                dialog.showIfNotAdded(manager)
            }
        }
    }
}

/*
 * Base fragment that inflates the layout from getLayoutId without attaching it to the container
 * and applies the app font once the view exists. It calls onCleanup every time its view is
 * destroyed, which can happen more than once while the same fragment instance lives.
 */
package com.cyleto.russiantool.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.cyleto.russiantool.helper.FontManager

abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int

    abstract fun onCleanup()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FontManager.applyFont(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onCleanup()
    }
}

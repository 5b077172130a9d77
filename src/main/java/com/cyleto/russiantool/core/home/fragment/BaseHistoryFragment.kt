/*
 * Base class for home fragments that can react to a changed search key; by default, a change does
 * nothing.
 */
package com.cyleto.russiantool.core.home.fragment

import com.cyleto.russiantool.core.BaseFragment

abstract class BaseHistoryFragment : BaseFragment() {
    open fun onSearchKeyChanged(key: String) {
        //Open for override
    }
}

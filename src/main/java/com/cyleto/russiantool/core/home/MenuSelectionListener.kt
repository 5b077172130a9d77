/*
 * HomeActivity implements this to receive a chosen menu index, which may be null.
 */
package com.cyleto.russiantool.core.home

interface MenuSelectionListener {
    fun onMenuSelected(position: Int?)
}

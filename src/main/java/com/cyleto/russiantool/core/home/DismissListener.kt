/*
 * A callback with one dismissal notification that takes no arguments.
 */
package com.cyleto.russiantool.core.home

interface DismissListener {
    fun onDismiss()
}

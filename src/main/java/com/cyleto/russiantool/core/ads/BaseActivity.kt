/*
 * Gives subclasses two empty hooks, onAdInit and onCountdownFinished, that do nothing unless
 * overridden.
 */
package com.cyleto.russiantool.core.ads

import com.cyleto.russiantool.core.NecessaryPermissionActivity

abstract class BaseActivity : NecessaryPermissionActivity() {
    protected open fun onAdInit() {}

    protected open fun onCountdownFinished() {}
}

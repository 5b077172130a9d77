/*
 * Generic single-method callback that delivers a result, which may be null.
 */
package com.cyleto.russiantool.core.account.listener

interface ResultCallback<T> {
    fun onResult(result: T?)
}

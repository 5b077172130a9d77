/*
 * Builds ListDb on App.getApp()'s context as the one-time initializer of its lazy holder.
 */
package com.cyleto.russiantool.db

import com.cyleto.russiantool.App

internal object ListDbFactory : () -> ListDb {
    override fun invoke(): ListDb {
        return ListDb(App.getApp())
    }
}

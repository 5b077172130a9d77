/*
 * Builds IndexDb on App.getApp()'s context as the one-time initializer of its lazy holder.
 */
package com.cyleto.russiantool.db

import com.cyleto.russiantool.App

internal object IndexDbFactory : () -> IndexDb {
    override fun invoke(): IndexDb {
        return IndexDb(App.getApp())
    }
}

/*
 * Builds CollectionDb on App.getApp()'s context as the one-time initializer of its lazy holder.
 */
package com.cyleto.russiantool.db

import com.cyleto.russiantool.App

internal object CollectionDbFactory : () -> CollectionDb {
    override fun invoke(): CollectionDb {
        return CollectionDb(App.getApp())
    }
}

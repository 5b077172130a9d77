/*
 * Reads the local collection table's current words and groups into one CollRequest. BackupDialog
 * runs it on an io thread before uploading.
 */
package com.cyleto.russiantool.core.account.backup

import com.cyleto.russiantool.db.NewCollectionTable
import com.cyleto.russiantool.model.CollRequest

import java.util.concurrent.Callable

internal class CollectionLoader private constructor() : Callable<CollRequest> {
    override fun call(): CollRequest {
        val words = NewCollectionTable.instance.words
        val groups = NewCollectionTable.instance.groups
        return CollRequest(words, groups)
    }

    companion object {
        /**
         * One shared instance is enough, since call keeps no state between runs.
         */
        val instance: CollectionLoader = CollectionLoader()
    }
}

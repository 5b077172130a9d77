/*
 * Callback that receives a group's new title along with that group.
 */
package com.cyleto.russiantool.core.collection.listener

import com.cyleto.russiantool.model.CollectionGroup

interface RenameListener {
    fun onGroupRenamed(title: String, group: CollectionGroup)
}

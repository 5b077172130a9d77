/*
 * Tracks favourite ListenBean items by writing them to CollectionDb and mirroring their keys in
 * memory. This lets isFavorite and toggleFavorite check membership without reading the database.
 */
package com.cyleto.russiantool.helper

import com.cyleto.russiantool.db.CollectionDb
import com.cyleto.russiantool.model.CategoryTable
import com.cyleto.russiantool.model.ListenBean

/**
 * 收藏管理器
 */
object FavoriteManager {
    val instance get() = this


    /**
     * Read from CollectionDb.instance.listKeys when FavoriteManager is first used. Each key is
     * CategoryTable.getKeyAt(type) followed by the id; for example, "A" and 7 give "A7".
     */
    private val favoriteKeys = CollectionDb.instance.listKeys

    private fun removeFavorite(bean: ListenBean) {
        CollectionDb.instance.remove(bean)
        favoriteKeys.remove(CategoryTable.getKeyAt(bean.type) + bean.id)
    }

    fun addFavorite(bean: ListenBean) {
        CollectionDb.instance.save(bean)
        favoriteKeys.add(CategoryTable.getKeyAt(bean.type) + bean.id)
    }

    fun isFavorite(bean: ListenBean): Boolean {
        return favoriteKeys.contains(CategoryTable.getKeyAt(bean.type) + bean.id)
    }

    fun toggleFavorite(bean: ListenBean) {
        if (isFavorite(bean)) {
            removeFavorite(bean)
        } else {
            addFavorite(bean)
        }
    }
}

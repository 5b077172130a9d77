/*
 * Serializable record of a position, a category name and two counts, learn and all. Every
 * parameter has a default, so a no-arg call gives 0, "", 0 and 0.
 */
package com.cyleto.russiantool.model

import java.io.Serializable

class CategoryBean(
    var position: Int = 0,
    var category: String = "",
    var learn: Int = 0,
    var all: Int = 0
) : Serializable {

    override fun equals(other: Any?): Boolean =
        this === other || (other is CategoryBean && (position == other.position && category == other.category && learn == other.learn && all == other.all))

    /**
     * Hashes the same four fields that equals compares, so equal beans hash alike. Changing a
     * field after the bean is put in a hash set changes its hash.
     */
    override fun hashCode(): Int {
        var result = position
        result = 31 * result + category.hashCode()
        result = 31 * result + learn
        result = 31 * result + all
        return result
    }

    override fun toString(): String = "Category(position=$position, category=$category, learn=$learn, all=$all)"

}

/*
 * Mutable group with an id, title and time, whose toString yields the title, or "" when the title
 * is null.
 */
package com.cyleto.russiantool.model

import androidx.annotation.Keep

@Keep
class CollectionGroup {

    var id = 0
    var title: String? = null
    var time: Long = 0

    constructor() {}

    constructor(id: Int, title: String?, time: Long) {
        this.id = id
        this.title = title
        this.time = time
    }

    /**
     * time stays at its initial 0.
     */
    constructor(id: Int, title: String) {
        this.id = id
        this.title = title
    }

    override fun toString(): String {
        return if (title != null) title!! else ""
    }

}

/*
 * Mutable holder for cover, url, title and a local flag.
 */
package com.cyleto.russiantool.model

import androidx.annotation.Keep

@Keep
data class ADBean(
    var cover: String?,
    var url: String?,
    var title: String?,
    var local: Boolean?,
) {

    /**
     * The no-arg form leaves the strings null and sets local to true.
     */
    constructor() : this(null, null, null, true)

}

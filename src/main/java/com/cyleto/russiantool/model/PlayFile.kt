/*
 * A serializable playable item; only progress and command can change after it is created.
 */
package com.cyleto.russiantool.model

import java.io.Serializable

data class PlayFile(
    val title: String? = null,
    val subTitle: String? = null,
    val path: String? = null,
    var progress: Int = 0,
    var command: Int = 0,
    val type: Int = 0
) : Serializable

/*
 * Only constants. Senders and receivers must use the same string for a broadcast to match.
 */
package com.cyleto.russiantool.core

/**
 * 应用内本地广播的 action
 */
object ChangeEvents {
    const val collectionChanged = "collection changed"
    const val textSizeChanged = "text size changed"
}

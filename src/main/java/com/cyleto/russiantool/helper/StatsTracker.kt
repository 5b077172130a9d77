package com.cyleto.russiantool.helper

import android.content.Context

/**
 * Простой трекер использования.
 */
object StatsTracker {

    /**
     * These session and event hooks do nothing, so adding or removing calls has no effect.
     */
    fun logEvent(context: Context?, event: String) { /* no-op */ }

    fun onStart(context: Context?) { /* no-op */ }

    fun onStop(context: Context?) { /* no-op */ }

    fun startSession(context: Context?) { /* no-op */ }

    fun pauseSession(context: Context?) { /* no-op */ }

    fun resumeSession(context: Context?) { /* no-op */ }

    /**
     * Передаёт ключ в TextFormatter.
     */
    fun reportKey(key: String, context: Context?) {
        // The result is discarded; only the call takes place.
        TextFormatter.isMostlyCyrillic(key)
    }
}

package com.cyleto.russiantool.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Every broadcast stays inside the app process. Receivers must register through registerReceiver
 * to get them. A null context makes each method a silent no-op.
 */
object BroadcastHelper {

    fun sendUpdateBroadcast(context: Context?) {
        if (context != null) {
            val intent = Intent(ChangeEvents.collectionChanged)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }

    fun sendRefreshBroadcast(context: Context?) {
        if (context != null) {
            val intent = Intent(ChangeEvents.textSizeChanged)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }

    fun sendUserChangedBroadcast(context: Context?) {
        if (context != null) {
            // Receivers must filter on exactly this literal action text.
            val intent = Intent("user changed")
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }

    fun registerReceiver(context: Context?, receiver: BroadcastReceiver, filter: IntentFilter){
        if (context != null) {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter)
        }
    }

    /**
     * Pass the same receiver instance given to registerReceiver.
     */
    fun unregisterReceiver(context: Context?, receiver: BroadcastReceiver){
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
        }
    }
}

/*
 * Reads an on/off flag and a JSON action record from PrefsStore and acts on them. updateVisibility
 * shows or hides a view from the boolean flag. loadBean parses the stored record into an HOBean
 * with Gson. dispatch routes a bean by its numeric type. Type 1 opens the app named by p and falls
 * back to a view intent on u if that launch throws. Each path catches and prints exceptions rather
 * than passing them to the caller.
 */
package com.cyleto.russiantool.online

import com.google.gson.Gson
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import com.cyleto.russiantool.helper.PrefsStore

object OnlineAd {

    private const val lxKey = "ONLINE_AD_LX"
    private const val hoKey = "ONLINE_AD_HO"

    /**
     * Defaults to false, so the view stays hidden until the flag has been stored as true.
     */
    private val isAdEnabled: Boolean
        get() {
            return PrefsStore.instance.getBoolean(lxKey, false)
        }

    // 目前不做任何处理
    private fun handleCustom(context: Context, bean: HOBean) {
        TextUtils.isEmpty(bean.u)
    }

    // 目前不做任何处理
    private fun handleWeb(context: Context, bean: HOBean) {
        try {
            TextUtils.isEmpty(bean.u)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun loadBean(): HOBean? {
        return try {
            // When the key is missing, the "{}" default parses to an HOBean with type 0 and null
            // strings, which dispatch ignores.
            val jsonStr = PrefsStore.instance.getString(hoKey, "{}")
            Gson().fromJson(jsonStr, HOBean::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun launchApp(context: Context, bean: HOBean) {
        // With an empty or null p nothing happens, and u is not tried either.
        if (!TextUtils.isEmpty(bean.p)) {
            try {
                context.startActivity(
                    context.packageManager.getLaunchIntentForPackage(
                        bean.p!!
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                // Reached when resolving or starting the launch intent throws; u is then opened
                // with ACTION_VIEW if it is not empty.
                try {
                    if (!TextUtils.isEmpty(bean.u)) {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(bean.u)
                        context.startActivity(intent)
                    }
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            }

        }
    }

    /**
     * A null view is a no-op.
     */
    fun updateVisibility(view: View?) {
        try {
            view?.visibility = if (isAdEnabled) View.VISIBLE else View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun dispatch(context: Context?, bean: HOBean?) {
        if (context == null || bean == null) {
            return
        }
        // Any other code, including 0, falls through and does nothing.
        when (bean.type) {
            1 -> launchApp(context, bean)
            2 -> handleWeb(context, bean)
            3 -> handleCustom(context, bean)
        }
    }
}

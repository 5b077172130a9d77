/*
 * Fetches online parameters for the app's version code as an asynchronous Retrofit request handled
 * by OnlineConfigCallback, but only when the stored last-update time is stale.
 */
package com.cyleto.russiantool.online

import com.cyleto.russiantool.App
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.helper.SystemUtil
import com.cyleto.russiantool.net.ApiClient
import com.cyleto.russiantool.net.ApiService

object OnlineConfigFetcher {
    private fun fetchConfig() {
        ApiClient.instance.createService<ApiService>(ApiService::class.java, ApiClient.instance.getBaseUrl())
                .getOnlineParams(SystemUtil.getVersionCode(App.getContext()))
                .enqueue(OnlineConfigCallback())
    }

    fun refreshIfStale() {
        val lastTime = PrefsManager.getLastUpdateTime()
        val interval = 8640000L // 2.4 小时
        // The time is stamped only in the callback, so calls made before it returns each enqueue
        // another request.
        if (System.currentTimeMillis() - lastTime > interval) {
            fetchConfig()
        }
    }
}

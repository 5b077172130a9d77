/*
 * Adds an ad banner and a token refresh to the home screen. The base onCreate loads the stored
 * user first, then a banner is loaded into home_ad_container. When that ad is hidden, the user's
 * token is sent to refreshToken. A 200 reply replaces and saves the user. A 402 reply clears the
 * user and runs onUserChanged, which reloads the banner for the now empty user.
 */
package com.cyleto.russiantool.core.home

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.cyleto.russiantool.R
import com.cyleto.russiantool.helper.AdBannerLoader
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.model.UserInfo
import com.cyleto.russiantool.net.ApiClient
import com.cyleto.russiantool.net.ApiService
import com.cyleto.russiantool.net.ResponseModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class AdHomeActivity : HomeActivity() {

    private fun fetchUserInfo() {
        if (getUserInfo() != null) {
            val apiService = ApiClient.createService(ApiService::class.java)
            val call = apiService.refreshToken(getUserInfo()!!.token!!)
            call.enqueue(object : Callback<ResponseModel<UserInfo>> {
                override fun onResponse(call: Call<ResponseModel<UserInfo>>, response: Response<ResponseModel<UserInfo>>) {
                    val model: ResponseModel<UserInfo>? = response.body()
                    // Any other code, a null body, or a network failure in onFailure leaves the
                    // current user as it was.
                    if (model != null && model.errorCode == 200) {
                        setUser(model.data)
                        PrefsManager.saveUserInfo(getUserInfo())
                    } else if (model != null && model.errorCode == 402) {
                        // The saved copy is cleared along with the in-memory one, so prefs and
                        // memory agree before onUserChanged reacts.
                        PrefsManager.saveUserInfo(null)
                        setUser(null)
                        onUserChanged()
                    }
                }

                override fun onFailure(call: Call<ResponseModel<UserInfo>>, t: Throwable) {

                }
            })
        }
    }

    private fun loadBanner() {
        val bannerLayout = findViewById<View>(R.id.home_ad_container) as LinearLayout
        AdBannerLoader.loadBanner(this, getUserInfo(), PrefsManager.getUserToken(), PrefsManager.getUserName(), bannerLayout, object : AdBannerLoader.AdCallback {
            override fun onAdLoaded() {

            }

            override fun onAdFailed() {

            }

            override fun onAdHidden() {
                fetchUserInfo()
            }
        })
    }

    override fun onUserChanged() {
        super.onUserChanged()
        // This runs after the base reaction, so the banner is rebuilt for the new user.
        loadBanner()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadBanner()
    }
}

/*
 * Shows an interstitial ad on any activity that extends this one. onCreate builds the ad with the
 * activity as both context and listener, then posts loadAd to the decor view one second later.
 * When the SDK reports a received ad, onADReceive shows it unless the activity is finishing, and
 * onDestroy releases the ad. The other ad callbacks only log.
 */
package com.cyleto.russiantool.core.ads

import android.os.Bundle
import android.util.Log
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.comm.util.AdError
import com.cyleto.russiantool.core.BaseActivity

abstract class CommonBaseActivity : BaseActivity(), UnifiedInterstitialADListener {
    /**
     * Assigned in onCreate; because it is lateinit, reading it earlier throws, which the try
     * blocks in loadAd, onADReceive and onDestroy catch and print.
     */
    lateinit var interstitialAd: UnifiedInterstitialAD

    private fun loadAd() {
        try {
            // The delayed post can run after the activity is gone, so loading stops here once it
            // is destroyed.
            if (isDestroyed) {
                return
            }
            interstitialAd.loadAD()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 广告载入成功
     */
    override fun onADReceive() {
        Log.e("sam","onADReceive")
        try {
            // An ad that arrives while the activity is closing is dropped rather than shown.
            if (isFinishing) {
                return
            }
            interstitialAd.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 广告曝光
     */
    override fun onADExposure() {
        Log.e("sam","onADExposure")

    }

    /**
     * 广告被点击
     */
    override fun onADClicked() {
        Log.e("sam","onADClicked")
    }

    /**
     * 点击广告跳出应用
     */
    override fun onADLeftApplication() {
        Log.e("sam","onADLeftApplication")
    }

    /**
     * 关闭广告弹窗
     */
    override fun onADClosed() {
        Log.e("sam","onADClosed")
    }

    /**
     * 成功打开广告
     */
    override fun onADOpened() {

        Log.e("sam","onADOpened")
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * 广告获取失败
     */
    override fun onNoAD(adError: AdError?) {
        Log.e("sam","onNoAD")
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        interstitialAd = UnifiedInterstitialAD(this, "YOUR_APP_ID", "YOUR_POS_ID", this)
        val decorView = window?.decorView
        // If window or decorView is null, no load is scheduled at all and no ad ever appears.
        decorView?.postDelayed({
            loadAd()
        }, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            interstitialAd.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

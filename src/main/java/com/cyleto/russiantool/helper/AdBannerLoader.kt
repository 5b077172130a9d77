/*
 * Fills a banner container with an ad from one of two SDKs, or clears the container for users
 * whose vip status is current. loadBanner is the entry point. It either hides and empties the
 * container or, when the container is still empty, picks a first channel from
 * PrefsManager.getAdConfig(). If the first channel fails, it reports onAdFailed, empties the
 * container and starts the other channel once, with no further fallback. Results reach the caller
 * only through AdCallback, and the loaders keep no state of their own between calls.
 */
package com.cyleto.russiantool.helper

import android.app.Activity
import android.util.Log
import android.view.ViewGroup
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory
import com.miui.zeus.mimo.sdk.ad.IAdWorker
import com.miui.zeus.mimo.sdk.listener.MimoAdListener
import com.qq.e.ads.banner.BannerView
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.banner2.UnifiedBannerView
import com.cyleto.russiantool.model.UserInfo
import com.xiaomi.ad.common.pojo.AdType

/**
 * 横幅广告加载器
 */
object AdBannerLoader {

    /**
     * These callbacks can fire more than once per loadBanner call. A failed first channel calls
     * onAdFailed, and its fallback may then call onAdLoaded or onAdFailed again.
     */
    interface AdCallback {
        fun onAdLoaded()
        fun onAdFailed()
        fun onAdHidden()
    }

    fun loadBanner(context: Activity, info: UserInfo?, k0: String, k1: String, container: ViewGroup, action: AdCallback) {
        try {
            // The ad-free case needs vip equal to 8 and a vipEnd later than sysTime. A null info,
            // or any other vip value, goes on to load ads.
            if (info?.vip == 8 && info.vipEnd > info.sysTime) {
                action.onAdHidden()
                // A first child that is a BannerView or UnifiedBannerView is destroyed before the
                // views are removed; other children are only removed.
                if (container.childCount > 0) {
                    (container.getChildAt(0) as? BannerView)?.destroy()
                    (container.getChildAt(0) as? UnifiedBannerView)?.destroy()
                    container.removeAllViews()
                }
            } else {
                // A container that already holds a view is left as it is, so a repeat call while a
                // banner is attached does nothing.
                if (container.childCount != 0) return
                loadBannerByChannel(context, container, action)
            }
        } catch (e: Exception) {
            // Only exceptions thrown synchronously inside this call are caught and printed here.
            // The delayed loadAndShow runs later, outside this try.
            e.printStackTrace()
        }
    }

    /**
     * A single TX load with no fallback. It serves as the second step after an XM failure, and its
     * onNoAD only reports onAdFailed.
     */
    fun loadTxBanner(context: Activity, container: ViewGroup, action: AdCallback) {
        val banner = UnifiedBannerView(context, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID", object : UnifiedBannerADListener {
            override fun onADReceive() {
                Log.e("RussianTool", "TX banner onADReceiv")
                action.onAdLoaded()
            }

            override fun onADExposure() {}
            override fun onADClosed() {}
            override fun onADClicked() {
                Log.e("RussianTool", "TX banner onADClicked")
            }

            override fun onADLeftApplication() {}
            override fun onADOpenOverlay() {}
            override fun onADCloseOverlay() {}

            override fun onNoAD(error: com.qq.e.comm.util.AdError?) {
                Log.e("RussianTool", "TX banner onAd ${error?.errorMsg}")
                action.onAdFailed()
            }
        })
        // Attaching the banner makes childCount non-zero, and that is what makes later loadBanner
        // calls return early.
        container.addView(banner)
        banner.setRefresh(30)
        banner.loadAD()
    }

    /**
     * 先加载一家的横幅，失败后改用另一家
     */
    private fun loadBannerByChannel(activity: Activity, bannerContainer: ViewGroup, adCallback: AdCallback) {
        // Ad config 0 starts with TX, any other value with XM; each tries the other at most once.
        if (PrefsManager.getAdConfig() == 0) {
            loadTxBannerWithRetry(activity, bannerContainer, adCallback)
        } else {
            loadXmBannerWithRetry(activity, bannerContainer, adCallback)
        }
    }

    /**
     * The first TX attempt. On onNoAD it reports the failure, drops the failed banner view and
     * falls back to loadXmBanner, which has no fallback of its own.
     */
    private fun loadTxBannerWithRetry(activity: Activity, bannerContainer: ViewGroup, adCallback: AdCallback) {
        val banner = UnifiedBannerView(activity, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID", object : UnifiedBannerADListener {
            override fun onADReceive() {
                Log.e("RussianTool", "TX banner onADReceiv")
                adCallback.onAdLoaded()
            }

            override fun onADExposure() {}
            override fun onADClosed() {}
            override fun onADClicked() {
                Log.e("RussianTool", "TX banner onADClicked")
            }

            override fun onADLeftApplication() {}
            override fun onADOpenOverlay() {}
            override fun onADCloseOverlay() {}

            override fun onNoAD(error: com.qq.e.comm.util.AdError?) {
                Log.e("RussianTool", "TX banner onAd ${error?.errorMsg}")
                adCallback.onAdFailed()
                // The container is emptied so that the XM worker starts from a container without
                // the failed TX view.
                bannerContainer.removeAllViews()
                loadXmBanner(activity, bannerContainer, adCallback)
            }
        })
        bannerContainer.addView(banner)
        banner.setRefresh(30)
        banner.loadAD()
    }

    /**
     * The first XM attempt, with AdWorkerFactory given the container. On failure the container is
     * emptied before loadTxBanner adds its own view.
     */
    private fun loadXmBannerWithRetry(activity: Activity, bannerContainer: ViewGroup, adCallback: AdCallback) {
        // Held in a var that the delayed lambda reads. If getAdWorker throws, postDelayed is never
        // reached, so no lambda is queued.
        var adWorker: IAdWorker? = null
        try {
            adWorker = AdWorkerFactory.getAdWorker(activity, bannerContainer, object : MimoAdListener {
                override fun onAdLoaded(size: Int) {
                    Log.e("RussianTool", "XM Banner onAdLoaded $size")
                    adCallback.onAdLoaded()
                }

                override fun onStimulateSuccess() {
                    Log.e("RussianTool", "XM Banner onStimulateSuccess")
                }

                override fun onAdPresent() {
                    Log.e("RussianTool", "XM Banner onAdPresent")
                }

                override fun onAdClick() {
                    Log.e("RussianTool", "XM Banner onAdClick")
                }

                override fun onAdDismissed() {
                    Log.e("RussianTool", "XM Banner onAdDismissed")
                }

                override fun onAdFailed(error: String) {
                    Log.e("RussianTool", "XM Banner onAdFailed $error")
                    adCallback.onAdFailed()
                    bannerContainer.removeAllViews()
                    loadTxBanner(activity, bannerContainer, adCallback)
                }
            }, AdType.AD_BANNER)

            // loadAndShow runs one second later from the container's message queue, outside this
            // try, so errors raised there are not caught here.
            bannerContainer.postDelayed({
                adWorker?.loadAndShow("YOUR_MIMO_BANNER_POS_ID")
            }, 1000)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("RussianTool", "XM Banner Exception ${e.message}")
        }
    }

    /**
     * The final XM attempt after a TX failure. It is set up the same way as loadXmBannerWithRetry,
     * but its onAdFailed only reports the failure and nothing else is tried.
     */
    private fun loadXmBanner(activity: Activity, bannerContainer: ViewGroup, adCallback: AdCallback) {
        var adWorker: IAdWorker? = null
        try {
            adWorker = AdWorkerFactory.getAdWorker(activity, bannerContainer, object : MimoAdListener {
                override fun onAdLoaded(size: Int) {
                    Log.e("RussianTool", "XM Banner onAdLoaded $size")
                    adCallback.onAdLoaded()
                }

                override fun onStimulateSuccess() {
                    Log.e("RussianTool", "XM Banner onStimulateSuccess")
                }

                override fun onAdPresent() {
                    Log.e("RussianTool", "XM Banner onAdPresent")
                }

                override fun onAdClick() {
                    Log.e("RussianTool", "XM Banner onAdClick")
                }

                override fun onAdDismissed() {
                    Log.e("RussianTool", "XM Banner onAdDismissed")
                }

                override fun onAdFailed(error: String) {
                    Log.e("RussianTool", "XM Banner onAdFailed $error")
                    adCallback.onAdFailed()
                }
            }, AdType.AD_BANNER)

            bannerContainer.postDelayed({
                adWorker?.loadAndShow("YOUR_MIMO_BANNER_POS_ID")
            }, 1000)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("RussianTool", "XM Banner Exception ${e.message}")
        }
    }
}

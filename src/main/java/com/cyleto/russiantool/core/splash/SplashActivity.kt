/*
 * Moves from the splash screen to MainActivity only after data loading and the countdown have both
 * finished, and only once. onCreate shows the privacy dialog, agreeing requests permissions, and
 * onPermissionReady runs initData. initData opens the databases on an IO thread and, two seconds
 * after they finish, reports the countdown as finished on the main thread. loadAd shows an
 * optional ad cover from stored JSON, and tapping it forces both flags so the app navigates at
 * once and opens the ad target.
 */
package com.cyleto.russiantool.core.splash

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import com.bumptech.glide.Glide
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.ads.BaseActivity
import com.cyleto.russiantool.core.home.MainActivity
import com.cyleto.russiantool.db.IndexDb
import com.cyleto.russiantool.db.ListDb
import com.cyleto.russiantool.db.ReadTable
import com.cyleto.russiantool.db.WordDatabase
import com.cyleto.russiantool.helper.AdNavigator
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.model.ADBean
import com.cyleto.russiantool.online.OnlineConfigFetcher
import com.cyleto.russiantool.widget.PrivacyDialog
import com.shadow.lib.Shadow
import kotlinx.android.synthetic.main.activity_splash.*
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

class SplashActivity : BaseActivity() {

    private var initialized = false // 数据加载完成标记
    private var countdownFinished = false // 倒计时结束标记
    private var navigated = false // 防重复跳转标记

    @SuppressLint("CheckResult")
    private fun initData() {
        // Cleared again on each run, so a repeated permission callback waits for a fresh load.
        initialized = false
        OnlineConfigFetcher.refreshIfStale()
        Observable
            .fromCallable(Callable<Unit> {
                ReadTable.ensureInitialized()
                IndexDb.ensureInstance()
                WordDatabase.preload()
                ListDb.ensureInstance()
                // Set only after all four initializers return, so a throw in any of them leaves it
                // false and no onNext is delivered.
                initialized = true
            })
            .subscribeOn(Schedulers.io())
            .delay(2L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Unit> {
                // By this point initialized is already true, so this call alone can navigate; the
                // wait is load time plus two seconds.
                onCountdownFinished()
            })

    }

    private fun showPrivacyDialog() {
        PrivacyDialog.show(supportFragmentManager, object : PrivacyDialog.AgreeListener {
            override fun onAgree() {
                requestPermissions()
            }
        })
    }

    /**
     * 只有数据和倒计时都 ready 才跳转
     */
    private fun tryNavigateToMain() {
        // Whichever of the two flags becomes true last triggers the navigation.
        if (initialized && countdownFinished && !navigated) {
            // Set before startActivity, so a later call, such as the Rx callback after an ad tap,
            // starts MainActivity only once.
            navigated = true
            Log.e("jdoe", "toMain")
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    override fun onPermissionReady() {
        super.onPermissionReady()
        initData()
    }

    override fun onCountdownFinished() {
        super.onCountdownFinished()
        countdownFinished = true
        tryNavigateToMain()
    }

    fun loadAd() {
        try {
            val adJson = PrefsManager.getSplashAdJson()
            // fromJson can yield null, so every field access below goes through a null-safe call.
            val ads = Gson().fromJson(adJson, ADBean::class.java)
            ads?.cover?.let {
                if (it.isNotEmpty()) {
                    Glide.with(this).load(it).into(splash_cover)
                }
            }
            // Without a url the cover only displays and gets no click handler.
            val url = ads?.url ?: return
            if (url.isNotEmpty()) {
                splash_cover.setOnClickListener {
                    // Forces navigation even while the databases may still be loading;
                    // MainActivity is started before the ad target is opened.
                    initialized = true
                    onCountdownFinished()
                    val title = ads.title ?: ""
                    // A missing local flag counts as true.
                    val isLocal = ads.local ?: true
                    AdNavigator.open(this, url, title, isLocal)
                }
            }

        } catch (e: Exception) {
            // Any failure while parsing or loading only leaves the splash screen without an ad.
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Permissions are not requested automatically, so the privacy dialog always comes first.
        // Lets the user reopen the privacy dialog after dismissing it, while permissions are still
        // missing.
        footer.setOnClickListener {
            if (!hasStoragePermission()) showPrivacyDialog()
        }
        // Shown on every onCreate, so initData never runs before the user agrees.
        showPrivacyDialog()
        loadAd()
        Shadow.sharedInstance().showWebView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }
}

/*
 * Hosts the home screen's navigation drawer and keeps the signed-in user in memory. onCreate reads
 * the user from PrefsManager, starts an update check, installs NavigationFragment in the menu
 * container and registers for the local "user changed" broadcast. That broadcast reloads the user
 * from prefs and calls onUserChanged. A menu pick closes the drawer and only stores the position.
 * onDrawerClosed then hands the position to NavigationFragment, and opening the drawer resets it
 * to -1.
 */
package com.cyleto.russiantool.core.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.PermissionActivity
import com.cyleto.russiantool.core.home.fragment.NavigationFragment
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.helper.StatsTracker
import com.cyleto.russiantool.helper.SystemUtil
import com.cyleto.russiantool.model.UserInfo
import com.cyleto.russiantool.update.AppUpdater
import kotlinx.android.synthetic.main.activity_main.*

open class HomeActivity : PermissionActivity(), DrawerLayout.DrawerListener, MenuSelectionListener {

    // This is a cache of the prefs copy, changed only by setUser, onCreate and the broadcast
    // receiver.
    private var user: UserInfo? = null

    // Called after the stored user has changed; subclasses refresh what depends on it.
    open fun onUserChanged() {

    }

    protected fun setUser(user: UserInfo?) {
        this.user = user
    }

    protected fun getUserInfo(): UserInfo? {
        return user
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadUserAndCheckUpdate()
        setupMenu()
        registerUserReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterUserReceiver()
        mDrawerLayout.removeDrawerListener(this)
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

    override fun onDrawerOpened(drawerView: View) {

        StatsTracker.logEvent(this, "menu")
        // -1 means nothing was chosen, so just opening and closing the drawer triggers no
        // navigation.
        menuPosition = -1
        SystemUtil.hideKeyboard(this)
    }

    private var menuPosition: Int? = -1

    override fun onDrawerClosed(drawerView: View) {
        // A null position also passes this check, since null differs from -1. The value is not
        // reset here, only when the drawer next opens.
        if (menuPosition != -1) {
            val f = supportFragmentManager.findFragmentById(R.id.menu)
            if (f != null && f is NavigationFragment) {
                f.onNavItemClick(menuPosition)
            }
        }
    }

    override fun onDrawerStateChanged(newState: Int) {

    }

    private fun closeDrawer() {
        mDrawerLayout?.closeDrawer(Gravity.START)
    }

    override fun onMenuSelected(position: Int?) {
        closeDrawer()
        menuPosition = position
    }

    private fun setupMenu() {
        mDrawerLayout.addDrawerListener(this)
        // Using replace rather than add keeps a single NavigationFragment in R.id.menu when
        // onCreate runs again after recreation.
        supportFragmentManager.beginTransaction().replace(R.id.menu, NavigationFragment()).commitAllowingStateLoss()
    }

    private fun loadUserAndCheckUpdate() {
        user = PrefsManager.getUserInfo()
        AppUpdater.checkUpdate(this, false)
    }


    private val userChangedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            setUser(PrefsManager.getUserInfo())
            onUserChanged()
        }

    }

    private fun registerUserReceiver() {
        // Senders must use this exact action string on LocalBroadcastManager. The receiver is
        // removed again in onDestroy.
        val filter = IntentFilter("user changed")
        LocalBroadcastManager.getInstance(this).registerReceiver(userChangedReceiver, filter)
    }

    private fun unregisterUserReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userChangedReceiver)
    }
}

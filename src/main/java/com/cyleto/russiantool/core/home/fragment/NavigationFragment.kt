/*
 * Drives the side navigation panel. Each menu entry, the user icon and the name send their clicks
 * through onClick to the host activity, provided it implements MenuSelectionListener.
 * onNavItemClick maps such an id to the screen to open. The user is read from PrefsManager when
 * the view is created and again on every "user changed" broadcast, and the name label is refreshed
 * each time. The receiver is registered in onViewCreated and unregistered in onDestroyView, so it
 * lives as long as the view, while the listener lives from onAttach to onDetach.
 */
package com.cyleto.russiantool.core.home.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseFragment
import com.cyleto.russiantool.core.BroadcastHelper
import com.cyleto.russiantool.core.account.AccountActivity
import com.cyleto.russiantool.core.account.LoginRegisterActivity
import com.cyleto.russiantool.core.bianxi.BianXiActivity
import com.cyleto.russiantool.core.collection.CollectionGroupActivity
import com.cyleto.russiantool.core.common.AboutActivity
import com.cyleto.russiantool.core.common.DBInfoActivity
import com.cyleto.russiantool.core.common.SettingActivity
import com.cyleto.russiantool.core.common.ToolActivity
import com.cyleto.russiantool.core.home.MenuSelectionListener
import com.cyleto.russiantool.core.read.ReadMainActivity
import com.cyleto.russiantool.helper.AdNavigator
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.model.UserInfo
import com.cyleto.russiantool.online.OnlineAd
import com.cyleto.russiantool.widget.FontTextView

class NavigationFragment : BaseFragment(), View.OnClickListener {
    override fun onCleanup() {}

    /**
     * Set in onAttach only when the host context implements MenuSelectionListener, and cleared in
     * onDetach; while it is null, menu clicks go nowhere.
     */
    private var listener: MenuSelectionListener? = null

    override fun getLayoutId(): Int {
        return R.layout.home_fragment_navigation
    }

    /**
     * Cached user. In onNavItemClick its token decides whether the icon and name open the account
     * screen or the login screen.
     */
    private var user: UserInfo? = null
    private lateinit var iconView: ImageView
    private lateinit var nameView: TextView

    /**
     * Reloads the user from PrefsManager and redraws the name whenever a broadcast matching the
     * filter from registerUserChangedReceiver arrives.
     */
    private val userChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            user = PrefsManager.getUserInfo()
            refreshUserName()
        }
    }

    private fun refreshUserName() {
        // A missing user and a user without a name both show the same fixed login label.
        nameView.text = if (user?.userName != null) user?.userName else "登陆"
    }

    /**
     * Passes the clicked view's id on, or null if the view is null; what happens next is up to the
     * listener.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        listener?.onMenuSelected(id)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.nav_exit).setOnClickListener(this)
        view.findViewById<View>(R.id.nav_setting).setOnClickListener(this)
        view.findViewById<View>(R.id.nav_db).setOnClickListener(this)
        view.findViewById<View>(R.id.nav_yufa).setOnClickListener(this)
        view.findViewById<View>(R.id.nav_scb).setOnClickListener(this)
        view.findViewById<View>(R.id.nav_sjzw).setOnClickListener(this)
        view.findViewById<View>(R.id.nav_rcyy).setOnClickListener(this)
        view.findViewById<View>(R.id.nav_chbx).setOnClickListener(this)
        view.findViewById<View>(R.id.nav_more).setOnClickListener(this)
        view.findViewById<View>(R.id.nav_about).setOnClickListener(this)
        view.findViewById<View>(com.haoyunhwhuaweixiaomivivo.hyun88oppotencentyinghang.R.id.nav_lx).setOnClickListener(this)

        iconView = view.findViewById<View>(R.id.mIcon) as ImageView
        nameView = view.findViewById<View>(R.id.mName) as TextView
        iconView.setOnClickListener(this)
        nameView.setOnClickListener(this)
        user = PrefsManager.getUserInfo()

        //避免点击漏出面板
        view.setOnClickListener(NoOpClickListener)
        // Whether this entry is shown is left to OnlineAd.updateVisibility.
        OnlineAd.updateVisibility(requireView().findViewById<FontTextView>(R.id.nav_lx))

        // Runs after user has been loaded above, so the label matches the stored user from the
        // first frame.
        refreshUserName()

        // Each view creation adds one registration, which onDestroyView removes again.
        registerUserChangedReceiver()
    }

    /**
     * Maps a menu id to its action. A null id or an id not listed matches no branch and does
     * nothing.
     */
    fun onNavItemClick(id: Int?) {
        when (id) {
            com.haoyunhwhuaweixiaomivivo.hyun88oppotencentyinghang.R.id.nav_lx -> {
                AdNavigator.open(context, "http://study-abroad.example/elslx.html", "俄罗斯留学", true)
            }
            R.id.nav_scb -> {
                CollectionGroupActivity.startActivity(context)
            }
            R.id.nav_yufa -> {
                // The three reading entries open the same activity and differ only in the int they
                // pass: 0, 1 or 2.
                ReadMainActivity.start(context, 0)
            }
            R.id.nav_sjzw -> {
                ReadMainActivity.start(context, 1)
            }
            R.id.nav_rcyy -> {
                ReadMainActivity.start(context, 2)
            }
            R.id.nav_chbx -> {
                BianXiActivity.start(context)
            }
            R.id.nav_more -> {
                ToolActivity.start(context)
            }
            R.id.nav_about -> {
                AboutActivity.Launcher.start(context)
            }
            R.id.nav_exit -> {
                // Ends the whole process at once instead of finishing the activity.
                System.exit(0)
            }
            R.id.nav_setting -> {
                SettingActivity.start(context)
            }
            R.id.nav_db -> {
                DBInfoActivity.Launcher.start(context)
            }
            R.id.mIcon, R.id.mName -> {
                // The stored token, not the user name, picks the screen: with a token the account
                // screen opens, otherwise login and registration.
                if (user?.token != null) {
                    AccountActivity.Launcher.start(context)
                } else {
                    LoginRegisterActivity.Launcher.start(context)
                }
            }
        }
    }

    private fun registerUserChangedReceiver() {
        //user changed
        val intentFilter = IntentFilter("user changed")
        // The filter matches only the exact action string "user changed", so senders must use that
        // same string.
        BroadcastHelper.registerReceiver(context, userChangedReceiver, intentFilter)
    }

    private fun unregisterUserChangedReceiver() {
        BroadcastHelper.unregisterReceiver(context, userChangedReceiver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated; if the view is created again, it registers
        // again.
        unregisterUserChangedReceiver()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a host that implements MenuSelectionListener receives menu clicks; any other host
        // leaves listener null.
        if (context is MenuSelectionListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Set as the click handler of the panel root so that taps on empty panel space are consumed
     * there.
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
        }

    }

}

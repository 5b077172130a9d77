/*
 * Base screen for activities that supply a layout id. onCreate inflates that layout, tints the
 * status bar with getStatusBarColor, and uses an optional mToolbar view as the action bar whose
 * navigation icon acts as back. It then applies the app font. getResources resets the font scale
 * to the default on every access, and onConfigurationChanged calls it when a new configuration has
 * a different scale, so text does not follow the system size setting.
 */
package com.cyleto.russiantool.core

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import com.cyleto.russiantool.R
import com.cyleto.russiantool.helper.FontManager
import me.imid.swipebacklayout.lib.app.SwipeBackActivity

abstract class BaseActivity : SwipeBackActivity() {

    private var toolbarView: Any? = null

    override fun getResources(): Resources {
        val resources = super.getResources()
        // Ignore the system font scale.
        if (resources != null && resources.configuration.fontScale != 1.0f) {
            // A default Configuration has fontScale 1.0, so after one update the check above is
            // false and the update is not repeated.
            val configuration = Configuration()
            configuration.setToDefaults()
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return resources
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        if (newConfig.fontScale != 1.0f) {
            // Read only for its side effect: the getResources override resets the scale.
            resources
        }
        super.onConfigurationChanged(newConfig)
    }

    protected abstract fun getLayoutId(): Int

    fun setDarkMode(dark: Boolean) {
        delegate.localNightMode = if (dark) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
    }

    open fun getStatusBarColor(): Int {
        return R.color.colorPrimaryDark
    }

    fun enableNavigationIcon(enable: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(enable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        com.lanvarix.tinker.library.StatusBarTinter(this)
                .setTintResource(getStatusBarColor())
        toolbarView = findViewById<View>(R.id.mToolbar)
        if (toolbarView is Toolbar) {
            val toolbar = toolbarView as Toolbar
            setSupportActionBar(toolbar)
            val actionBar = supportActionBar
            actionBar?.setDisplayHomeAsUpEnabled(true)
            toolbar.setNavigationOnClickListener {
                onBackPressed()
            }
        }
        FontManager.applyFont(this)
    }
}

/*
 * Runs the new-word notebook screen, swapping the fragment in fl_container_newword between
 * NewWordTypeFragment and NewWordDayFragment. Tapping the title slides a drop-down menu in or out
 * over a shade view; fenzu and riqi call switchMode, which hides the menu, replaces the fragment
 * only when the other kind is shown, recolors the two entries and stores the choice in
 * PrefsManager. onCreate must run initViews before restoreMode, because switchMode reads the
 * lateinit views.
 */
package com.cyleto.russiantool.core.collection

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseActivity
import com.cyleto.russiantool.core.account.CollActivity
import com.cyleto.russiantool.core.collection.fragment.NewWordDayFragment
import com.cyleto.russiantool.core.collection.fragment.NewWordTypeFragment
import com.cyleto.russiantool.helper.PrefsManager

class CollectionGroupActivity : BaseActivity(), View.OnClickListener {
    private lateinit var titleText: TextView
    private lateinit var fenzuText: TextView
    private lateinit var dayText: TextView
    private lateinit var menuLayout: View
    private lateinit var titleBack: View
    private lateinit var backgroundShader: View
    private lateinit var fenzuIcon: ImageView
    private lateinit var dayIcon: ImageView

    /**
     * Has the public (View) signature that an android:onClick layout attribute calls; the argument
     * is unused.
     */
    fun fenzu(view: View) {
        switchMode(SortMode.FenZu)
    }

    fun riqi(view: View) {
        switchMode(SortMode.Day)
    }

    private fun switchMode(mode: SortMode) {
        // The up animation plays only when the menu was showing; on the first call from
        // restoreMode the menu is already GONE, so none runs.
        if (menuLayout.visibility == View.VISIBLE) {
            val anim = AnimationUtils.loadAnimation(this, R.anim.menu_anim_up)
            menuLayout.startAnimation(anim)
        }
        menuLayout.visibility = View.GONE
        backgroundShader.visibility = View.GONE
        val fragment = supportFragmentManager.findFragmentById(R.id.fl_container_newword)
        if (mode == SortMode.Day) {
            // Replaces only when no fragment is there or the other kind is shown, so picking the
            // current mode again keeps the existing fragment and its state;
            // commitAllowingStateLoss lets the swap go through after state is saved.
            if (fragment == null || fragment is NewWordTypeFragment) {
                supportFragmentManager.beginTransaction()
                        .replace(R.id.fl_container_newword, NewWordDayFragment())
                        .commitAllowingStateLoss()
            }
            // The chosen entry gets R.color.cf76c05 and a visible icon, the other R.color.c8f8f8f
            // and a hidden icon.
            dayText.setTextColor(resources.getColor(R.color.cf76c05))
            dayIcon.visibility = View.VISIBLE
            fenzuText.setTextColor(resources.getColor(R.color.c8f8f8f))
            fenzuIcon.visibility = View.GONE
            // the stored flag remembers whether the day grouping was chosen last
            PrefsManager.setGroupByDay(true)
        } else {
            if (fragment == null || fragment is NewWordDayFragment) {
                supportFragmentManager.beginTransaction()
                        .replace(R.id.fl_container_newword, NewWordTypeFragment())
                        .commitAllowingStateLoss()
            }
            fenzuText.setTextColor(resources.getColor(R.color.cf76c05))
            fenzuIcon.visibility = View.VISIBLE
            dayText.setTextColor(resources.getColor(R.color.c8f8f8f))
            dayIcon.visibility = View.GONE
            PrefsManager.setGroupByDay(false)
        }
    }

    /**
     * Reapplies the mode stored by switchMode: a true flag picks Day, false picks FenZu.
     */
    private fun restoreMode() {
        if (PrefsManager.isGroupByDay()) {
            switchMode(SortMode.Day)
        } else {
            switchMode(SortMode.FenZu)
        }
    }

    private fun initViews() {
        titleBack = findViewById(R.id.title_back)
        menuLayout = findViewById(R.id.ll_menu_collection_group)
        backgroundShader = findViewById(R.id.bg_shader)
        titleText = findViewById(R.id.title)
        fenzuText = findViewById(R.id.tv_fenzu_menu_collection_group)
        fenzuIcon = findViewById(R.id.iv_fenzu_menu_collection_group)
        dayText = findViewById(R.id.tv_riqi_menu_collection_group)
        dayIcon = findViewById(R.id.iv_riqi_menu_collection_group)

        titleText.text = "生词本"
        titleBack.setOnClickListener(this)
        titleText.setOnClickListener(this)
        backgroundShader.setOnClickListener(this)
        findViewById<View>(R.id.right).setOnClickListener(this)

        // Menu and shade start hidden, which switchMode and the title toggle test against.
        menuLayout.visibility = View.GONE
        backgroundShader.visibility = View.GONE
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_collectiongroup
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()

        restoreMode()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.title_back -> finish()

            R.id.right -> CollActivity.Launcher.start(this)

            // Tapping the shade closes an open menu with the up animation; the shade is hidden
            // either way.
            R.id.bg_shader -> {
                if (menuLayout.visibility == View.VISIBLE) {
                    val anim = AnimationUtils.loadAnimation(this, R.anim.menu_anim_up)
                    menuLayout.startAnimation(anim)
                    menuLayout.visibility = View.GONE
                    backgroundShader.visibility = View.GONE
                }
                backgroundShader.visibility = View.GONE
            }

            R.id.title -> {
                // GONE plays the down animation and shows menu and shade; any other visibility
                // plays the up animation and hides both.
                if (menuLayout.visibility == View.GONE) {
                    val anim = AnimationUtils.loadAnimation(this, R.anim.menu_anim_down)
                    menuLayout.startAnimation(anim)
                    menuLayout.visibility = View.VISIBLE
                    backgroundShader.visibility = View.VISIBLE
                } else {
                    val anim = AnimationUtils.loadAnimation(this, R.anim.menu_anim_up)
                    menuLayout.startAnimation(anim)
                    menuLayout.visibility = View.GONE
                    backgroundShader.visibility = View.GONE
                }
            }
        }
    }

    enum class SortMode {
        FenZu,
        Day
    }

    companion object {
        /**
         * A null context is ignored and nothing starts.
         */
        fun startActivity(mContext: Context?) {
            mContext?.startActivity(Intent(mContext, CollectionGroupActivity::class.java))
        }
    }
}

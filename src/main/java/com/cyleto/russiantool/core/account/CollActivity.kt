/*
 * Menu screen for backing up and restoring the user's saved words. Each of its three rows either
 * opens a BackupDialog (backup or restore) or opens the backup list screen. The launcher sends
 * users without a stored token to the login screen instead, so this screen opens only for a
 * signed-in user.
 */
package com.cyleto.russiantool.core.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseActivity
import com.cyleto.russiantool.core.account.backup.BackupDialog
import com.cyleto.russiantool.helper.PrefsManager

class CollActivity : BaseActivity(), View.OnClickListener {
    private var backupView: TextView? = null
    private var restoreView: TextView? = null
    private var wordsView: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_coll
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindViews()
    }

    private fun bindViews() {
        title = "备份/恢复生词"
        backupView = findViewById<View>(R.id.tv_b_coll) as TextView
        restoreView = findViewById<View>(R.id.tv_h_coll) as TextView
        wordsView = findViewById<View>(R.id.tv_s_coll) as TextView
        backupView!!.setOnClickListener(this)
        restoreView!!.setOnClickListener(this)
        wordsView!!.setOnClickListener(this)
    }

    /**
     * Both dialogs are shown on the activity's own fragment manager. The word row opens
     * CollListActivity instead.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_b_coll -> BackupDialog.showBackup(supportFragmentManager)
            R.id.tv_h_coll -> BackupDialog.showRestore(supportFragmentManager)
            R.id.tv_s_coll -> CollListActivity.start(this)
        }
    }

    companion object Launcher {
        fun start(context: Context?) {
            if (context != null) {
                // A missing user and a user whose token is null are treated the same: both go to
                // LoginRegisterActivity.
                if (PrefsManager.getUserInfo()?.token != null) {
                    context.startActivity(Intent(context, CollActivity::class.java))
                } else {
                    context.startActivity(Intent(context, LoginRegisterActivity::class.java))
                }
            }
        }
    }
}

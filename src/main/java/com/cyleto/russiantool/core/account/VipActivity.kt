/*
 * Lets a stored user pick one of the adapter's fixed VIP options in a list and pay for it.
 * onCreate calls initViews, which builds the list, adds a footer holding the buy button, fills the
 * adapter and wires both listeners. Tapping a row moves the adapter's selection. Tapping the
 * footer button hands the selected RechargeBean to purchaseVip, which opens a RequestDialog
 * payment with the stored token and the option's sums. On success the returned user info is saved,
 * a user-changed broadcast is sent and a toast confirms; on error the server message, or a default
 * text, is toasted.
 */
package com.cyleto.russiantool.core.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView

import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseActivity
import com.cyleto.russiantool.core.BroadcastHelper
import com.cyleto.russiantool.core.account.adapter.VipAdapter
import com.cyleto.russiantool.core.account.backup.RequestDialog
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.helper.ToastUtil
import com.cyleto.russiantool.model.RechargeBean
import com.cyleto.russiantool.model.UserInfo

class VipActivity : BaseActivity(), AdapterView.OnItemClickListener, View.OnClickListener {
    private lateinit var listView: ListView
    private lateinit var footerButton: Button
    private lateinit var adapter: VipAdapter

    // ================ method ===============//
    private fun purchaseVip(bean: RechargeBean) {
        val userInfo = PrefsManager.getUserInfo()
        // Without stored user info the tap silently does nothing; a stored user is expected to
        // carry a non-null token, since token is force-unwrapped.
        if (userInfo != null) {
            RequestDialog.showPayment(
                supportFragmentManager,
                "开通中...",
                userInfo.token!!,
                bean.sums,
                object : RequestDialog.ResultListener {
                    // This userInfo is the one returned by the request and shadows the outer one;
                    // it replaces what is stored before other screens are told.
                    override fun onSuccess(code: Int, userInfo: UserInfo) {
                        PrefsManager.saveUserInfo(userInfo)
                        BroadcastHelper.sendUserChangedBroadcast(this@VipActivity)
                        ToastUtil.instance.showToast("开通成功")
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        // An empty error message falls back to the generic failure text.
                        ToastUtil.instance.showToast(if (errorMsg.isEmpty()) "开通失败" else errorMsg)
                    }
                })
        }
    }

    private fun initViews() {
        title = "开通会员"
        listView = findViewById<View>(R.id.lv_vip) as ListView
        val footerContainer =
            LayoutInflater.from(this).inflate(R.layout.footer_lv_vip, null)
        footerButton = footerContainer.findViewById(R.id.btn_vip_footer)
        // Adding the footer with isSelectable false keeps taps on it away from onItemClick, so the
        // selection can never move past the last product.
        listView.addFooterView(footerContainer, null, false)
        // 初始化adapter
        adapter = VipAdapter(this)
        // Products must be loaded before the adapter is attached, because getCount force-unwraps
        // the item list.
        adapter.loadProducts()
        listView.adapter = adapter

        // 监听
        footerButton.setOnClickListener(this)
        listView.onItemClickListener = this
    }

    // ================ method ===============//
    override fun onClick(v: View) {
        val id = v.id

        // If the user never tapped a row, the selection is still index 0, the first option.
        if (id == R.id.btn_vip_footer) {
            // 购买
            purchaseVip(adapter.selectedItem)
        }
    }

    // ================ system ===============//
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initViews()
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // With no header view, list positions match product indexes; with four products, rows 0 to
        // 3 are selectable.
        adapter.setSelectedPosition(position)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_vip
    }

    companion object {
        // ================ method ===============//
        fun start(context: Context?) {
            if (context != null) {
                context.startActivity(Intent(context, VipActivity::class.java))
            }
        }
    }
}

/*
 * Lists the user's cloud backups, fetched with the stored token through
 * ApiService.getCollectionList. A ViewAnimator switches between states as the reply arrives. Child
 * 0 stays visible until the callback runs, child 1 shows the list, child 2 marks a network
 * failure, and child 3 marks a missing body or an errorCode other than 200. A tapped row goes back
 * to the activity through ResultCallback. The activity then opens CollMenuDialog, and confirming
 * that dialog starts BackupDialog's cloud restore for the chosen backup.
 */
package com.cyleto.russiantool.core.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseActivity
import com.cyleto.russiantool.core.account.backup.BackupDialog
import com.cyleto.russiantool.core.account.backup.CollMenuDialog
import com.cyleto.russiantool.core.account.listener.ResultCallback
import com.cyleto.russiantool.helper.DateUtils
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.model.CollBean
import com.cyleto.russiantool.net.ApiClient
import com.cyleto.russiantool.net.ApiService
import com.cyleto.russiantool.net.ResponseModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale

class CollListActivity : BaseActivity(), ResultCallback<CollBean> {
    private var animator: ViewAnimator? = null
    private var recyclerView: RecyclerView? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_coll_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindViews()
        loadList()
    }

    private fun bindViews() {
        animator = findViewById<View>(R.id.coll_list_va) as ViewAnimator
        recyclerView = findViewById<View>(R.id.coll_list_rv) as RecyclerView
        title = "备份列表"
    }

    /**
     * The token is read with !!, so this screen expects a signed-in user with a token.
     * CollActivity's launcher only opens it on that path.
     */
    private fun loadList() {
        ApiClient.createService(ApiService::class.java)
            .getCollectionList(PrefsManager.getUserInfo()!!.token!!).enqueue(object : Callback<ResponseModel<List<CollBean>>> {
                override fun onResponse(
                    call: Call<ResponseModel<List<CollBean>>>,
                    response: Response<ResponseModel<List<CollBean>>>
                ) {
                    val responseModel = response.body()
                    if (responseModel != null) {
                        // Only errorCode 200 counts as success. A 200 with null data still shows
                        // child 1, with an empty list, because the adapter counts null as zero
                        // items.
                        if (responseModel.errorCode == 200) {
                            val list = responseModel.data
                            showList(list)
                            animator!!.displayedChild = 1
                        } else {
                            animator!!.displayedChild = 3
                        }
                    } else {
                        animator!!.displayedChild = 3
                    }
                }

                override fun onFailure(
                    call: Call<ResponseModel<List<CollBean>>>,
                    t: Throwable
                ) {
                    // Transport failures (no network, timeout, parse error) land here, separately
                    // from the server-side error handled in onResponse.
                    animator!!.displayedChild = 2
                }
            })
    }

    /**
     * Each call adds another divider decoration, so calling it more than once on the same
     * RecyclerView would stack dividers. loadList calls it once per activity.
     */
    private fun showList(list: List<CollBean>?) {
        recyclerView?.let {
            it.layoutManager = LinearLayoutManager(this)
            it.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
            val adapter = Adapter(list)
            adapter.setListener(this)
            it.adapter = adapter
        }
    }

    /**
     * Ignores null. Otherwise the restore only starts after the user confirms in the menu dialog.
     */
    override fun onResult(data: CollBean?) {
        if (data == null) return
        CollMenuDialog.show(
            supportFragmentManager,
            data,
            object : CollMenuDialog.ConfirmAction {
                override fun onConfirm() {
                    BackupDialog.showCloudRestore(supportFragmentManager, data)
                }
            })
    }

    /**
     * Caches the two text views of a row, so binding does not repeat findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val timeView: TextView
        val sizeView: TextView

        init {
            timeView = itemView.findViewById(R.id.coll_list_time)
            sizeView = itemView.findViewById(R.id.coll_list_size)
        }
    }

    /**
     * Keeps the list as given. A null list makes getItemCount return 0, so onBindViewHolder and
     * onClick never run with null items.
     */
    class Adapter(private val items: List<CollBean>?) :
        RecyclerView.Adapter<ViewHolder>(), View.OnClickListener {
        private var listener: ResultCallback<CollBean>? = null

        fun setListener(listener: ResultCallback<CollBean>) {
            this.listener = listener
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_rv_coll, parent, false)
            // A single click listener (the adapter) serves every row. The row is identified
            // through the position stored in its tag.
            view.setOnClickListener(this)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val itemView = holder.itemView
            // The tag is rewritten on each bind, so a recycled view always points at the position
            // it currently shows.
            itemView.tag = position
            holder.timeView.text = DateUtils.formatMillis(items!![position].ctime, DateUtils.dateTimeFormat)
            // Shows the word count with the counter suffix. For example, 120 words gives "120个".
            holder.sizeView.text = String.format(Locale.getDefault(), "%d个", items[position].words)
        }

        override fun getItemCount(): Int {
            return items?.size ?: 0
        }

        /**
         * Reads the position saved by onBindViewHolder and passes that backup to the listener, if
         * one is set.
         */
        override fun onClick(v: View) {
            val position = v.tag as Int
            listener?.onResult(items!![position])
        }
    }

    companion object Launcher {
        fun start(context: Context?) {
            if (context != null) {
                context.startActivity(Intent(context, CollListActivity::class.java))
            }
        }
    }
}

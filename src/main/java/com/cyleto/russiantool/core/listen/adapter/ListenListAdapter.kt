/*
 * Backs a ListView of ListenBean rows, each showing a 1-based index, the title, a circle avatar
 * and a ViewAnimator that reflects the item's download state. That state comes from ModelCache,
 * keyed by the bean's file name. getView reuses rows through a ViewHolder kept in the view tag and
 * stores the row position in the animator's tag. The adapter is itself the click listener, so
 * onClick maps the tag back to a bean and opens DownloadDialogFragment.
 */
package com.cyleto.russiantool.core.listen.adapter

import android.app.DownloadManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import android.widget.ViewAnimator
import com.cyleto.russiantool.R
import androidx.fragment.app.FragmentActivity
import com.cyleto.russiantool.core.listen.DownloadDialogFragment
import com.cyleto.russiantool.helper.ModelCache
import com.cyleto.russiantool.model.ListenBean
import de.hdodenhof.circleimageview.CircleImageView

/**
 * mContext must be a FragmentActivity for onClick's cast to succeed; a null items list makes
 * getCount return 0.
 */
class ListenListAdapter(private var mContext: Context, private var items: List<ListenBean>?) : BaseAdapter(), View.OnClickListener {

    private val colors: Array<Int>

    init {
        this.colors = arrayOf(R.color.colorPrimary, R.color.c05bf8d, R.color.fuchsia, R.color.cf76c05, R.color.c17b4ed, R.color.c2bb488)
    }

    override fun getCount(): Int {
        return if (items == null) 0 else items!!.size
    }

    override fun getItem(position: Int): ListenBean? {
        return if (items == null) null else items!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        var vh: ViewHolder

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.listen_item_lv_listen_list, parent, false)
            vh = ViewHolder(view)
            // The listener is attached once per inflated row, while the position tag is rewritten
            // on every bind below, so a recycled row reports its current position.
            vh.stateAnimator.setOnClickListener(this)
            view!!.tag = vh
        } else {
            vh = view.tag as ViewHolder
        }

        val bean = items!![position]
        vh.titleView.text = bean.title
        vh.indexView.text = (position + 1).toString()
        // position % 6 cycles the six entries; for example, row 7 uses colors[1], the same as row
        // 1.
        vh.avatar.setImageResource(colors[position % 6])
        vh.stateAnimator.tag = position

        // The state is read from the cache at bind time, so it changes on screen only when getView
        // runs again after ModelCache is replaced.
        val info = ModelCache.instance.cache[bean.getFileName()]
        if (info == null) { // 没有下载过
            vh.stateAnimator.displayedChild = 0
        } else if (DownloadManager.STATUS_SUCCESSFUL == info.status) { // 已经缓存完毕
            vh.stateAnimator.displayedChild = 2
        } else { // 没有下载完毕
            // Any status other than STATUS_SUCCESSFUL, including failed and paused, shows child 1.
            vh.stateAnimator.displayedChild = 1
        }
        return view
    }

    override fun onClick(v: View) {
        val position = v.tag as Int
        val bean = items!![position]
        // Only entries already in the cache are restarted. Clicks on never-downloaded items do
        // nothing here. The audio address is asked for again, as the lesson page does, since the
        // list's beans carry none.
        if (!ModelCache.instance.cache.containsKey(bean.getFileName())) {// 没有下载过
            return
        }
        DownloadDialogFragment.show((mContext as FragmentActivity).supportFragmentManager, bean)
    }

    /**
     * Holds the four child lookups so findViewById runs once per inflated row rather than on every
     * bind.
     */
    internal class ViewHolder(view: View) {
        val avatar: CircleImageView
        val indexView: TextView
        val titleView: TextView
        val stateAnimator: ViewAnimator

        init {
            avatar = view.findViewById(R.id.iv_head)
            indexView = view.findViewById(R.id.tv_iv)
            titleView = view.findViewById(R.id.tv_title)
            stateAnimator = view.findViewById(R.id.item_purchase_list_va_downstate)
        }
    }
}

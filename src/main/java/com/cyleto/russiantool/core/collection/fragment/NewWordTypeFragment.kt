/*
 * Manages word groups. It lists them with their word counts, opens a group's words on tap, and
 * renames groups on long press. New groups are added through RenameGroupDialog, which reports back
 * via onGroupRenamed. Groups are loaded from NewCollectionTable with a default group of id 0
 * placed at position 0. The fragment and the adapter share one groups list, so in-place edits
 * followed by notifyDataSetChanged appear directly. A collection-changed broadcast, or a cancelled
 * result for request code 201, rebuilds the counts, the groups and the add button's visibility.
 */
package com.cyleto.russiantool.core.collection.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.Toast

import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseFragment
import com.cyleto.russiantool.core.BroadcastHelper
import com.cyleto.russiantool.core.ChangeEvents
import com.cyleto.russiantool.core.collection.KnowAndNotWordsActivity
import com.cyleto.russiantool.core.collection.adapter.WordGroupAdapter
import com.cyleto.russiantool.core.collection.listener.CollectionListener
import com.cyleto.russiantool.core.collection.listener.RenameListener
import com.cyleto.russiantool.core.collection.dialog.RenameGroupDialog
import com.cyleto.russiantool.db.NewCollectionTable
import com.cyleto.russiantool.model.CollectionGroup

import java.util.ArrayList

class NewWordTypeFragment : BaseFragment(), AdapterView.OnItemClickListener, View.OnClickListener, RenameListener,
        AdapterView.OnItemLongClickListener, CollectionListener {
    private var listView: ListView? = null
    private var adapter: WordGroupAdapter? = null
    private var groups: ArrayList<CollectionGroup>? = null
    private var addButton: Button? = null
    private var counts: IntArray? = null
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            reloadData()
        }
    }

    override fun getLayoutId(): Int =
        R.layout.collection_fragment_newword_type

    override fun onCleanup() {}

    /**
     * Views are bound first because setupList uses listView and addButton. The receiver is
     * registered last, so reloadData finds the adapter and the button already set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        initData()
        setupList()
        registerReceiver()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 201 && resultCode == Activity.RESULT_CANCELED) {
            // 刷新数据
            counts = NewCollectionTable.instance.stateCounts
            groups = NewCollectionTable.instance.groupsByAsc
            groups!!.add(0, CollectionGroup(0, "默认"))
            adapter!!.setData(groups, counts)
            // The add button is hidden once the list, including the default group, reaches
            // maxGroups entries.
            addButton!!.visibility = if (groups!!.size >= maxGroups) View.GONE else View.VISIBLE
        }
    }

    override fun onClick(view: View) {
        if (view.id == R.id.btn_add_group_collectiongroup) {
            showAddGroupDialog()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unregisterReceiver()
    }

    private fun showAddGroupDialog() {
        // A new group starts with an empty title, and onGroupRenamed uses that empty title to tell
        // an add apart from a rename.
        if (groups!!.size < maxGroups) {
            val id = nextGroupId()
            try {
                val group = CollectionGroup(id, "")
                RenameGroupDialog.show(childFragmentManager, group, this)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            Toast.makeText(activity, "已达上限", Toast.LENGTH_LONG).show()
        }
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // counts is looked up by the group's id, not its position. For example, a group at
        // position 2 with id 5 opens only if counts[5] is above zero, so a tap on an empty group
        // does nothing.
        if (counts!![groups!![position].id] > 0) {
            val gid = groups!![position].id
            KnowAndNotWordsActivity.startById(context, gid)
        }
    }

    override fun onItemLongClick(parent: AdapterView<*>, view: View, position: Int, id: Long): Boolean {
        // 默认分组不可修改
        if (position > 0) RenameGroupDialog.show(childFragmentManager, adapter!!.getItem(position), this)
        // Returning true consumes the long press, so onItemClick is not also triggered.
        return true
    }

    override fun onGroupRenamed(title: String, group: CollectionGroup) {
        // An empty title marks a group created by showAddGroupDialog: it is stored, appended to
        // the shared list and shown. Otherwise the group is an existing list element, so setting
        // its title updates the row in place before the table is updated. If the title is
        // unchanged, nothing happens.
        if (TextUtils.isEmpty(group.title)) {
            group.title = title
            NewCollectionTable.instance.insertGroup(group)
            groups!!.add(group)
            adapter!!.notifyDataSetChanged()
            Toast.makeText(activity, "添加成功", Toast.LENGTH_LONG).show()
            addButton!!.visibility = if (groups!!.size < maxGroups) View.VISIBLE else View.GONE
        } else if (group.title != title) {
            group.title = title
            adapter!!.notifyDataSetChanged()
            NewCollectionTable.instance.updateGroupTitle(group.id, title)
            Toast.makeText(activity, "修改成功", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Returns the lowest id from 1 to maxGroups - 1 that no listed group uses, or -1 if all of
     * them are taken. For example, with maxGroups 20 and listed ids 0, 1, 2 and 4, the candidates
     * 1 to 19 lose 1, 2 and 4 (0 is never a candidate), which leaves 3 first.
     */
    private fun nextGroupId(): Int {
        val ids = ArrayList<Int>()
        for (i in 1 until maxGroups) ids.add(i)
        var i = 0
        val size = groups!!.size
        while (i < size) {
            // remove on a MutableList<Int> removes by value, not by index, so the id itself is
            // dropped from the candidates.
            ids.remove(groups!![i].id)
            i++
        }
        return if (ids.size == 0) -1 else ids[0]
    }

    private fun initData() {
        adapter = WordGroupAdapter(context!!)
        counts = NewCollectionTable.instance.stateCounts
        groups = NewCollectionTable.instance.groupsByAsc
        // Id 0 is prepended so it sits at position 0, which onItemLongClick leaves out of
        // renaming.
        groups!!.add(0, CollectionGroup(0, "默认"))
    }

    private fun reloadData() {
        counts = NewCollectionTable.instance.stateCounts
        groups = NewCollectionTable.instance.groupsByAsc
        groups!!.add(0, CollectionGroup(0, "默认"))
        adapter!!.setData(groups, counts)
        addButton!!.visibility = if (groups!!.size >= maxGroups) View.GONE else View.VISIBLE
    }

    private fun setupList() {
        listView!!.adapter = adapter
        adapter!!.setData(groups, counts)
        listView!!.onItemClickListener = this
        listView!!.onItemLongClickListener = this
        addButton!!.visibility = if (groups!!.size < maxGroups) View.VISIBLE else View.GONE
    }

    private fun bindViews(view: View) {
        listView = view.findViewById(R.id.lv_newword_type_fragment)
        addButton = view.findViewById(R.id.btn_add_group_collectiongroup)
        addButton!!.setOnClickListener(this)
    }

    private fun registerReceiver() {
        val filter = IntentFilter(ChangeEvents.collectionChanged)
        BroadcastHelper.registerReceiver(context, receiver, filter)
    }

    private fun unregisterReceiver() {
        BroadcastHelper.unregisterReceiver(context, receiver)
    }

    companion object {
        /**
         * Upper limit on list entries, including the default group. It also bounds the candidate
         * ids in nextGroupId.
         */
        private var maxGroups = 20
    }
}

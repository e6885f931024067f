/*
 * Handles taps in the layout filter list and mirrors the selection into PickingFragment: layoutid
 * collects the values of selected specific items, and layoutall holds the value of the "All" item
 * when it is chosen. Selection is kept within one parentIndex category, and choosing "All"
 * excludes the specific items, and the reverse.
 */
package com.pelbenor.imapic.ui.main

import android.text.TextUtils
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.adapter.TowerDiyAdapter

internal class PickingDiyClickListener(
    private val adapter: TowerDiyAdapter,
    private val fragment: PickingFragment
) : BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(quickAdapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // 如果是选择不同类别，清空当前的选择
        if (fragment.lastSelectedLayoutPositionFlag != this.adapter.data[position].parentIndex) {
            fragment.lastSelectedLayoutPositionFlag = this.adapter.data[position].parentIndex
            fragment.layoutid.clear()
            fragment.layoutall = ""
            // The tapped item keeps its old state here, so the toggle below decides whether it
            // ends up selected.
            this.adapter.data.forEachIndexed { i, item -> if (i != position) item.IsSelect = false }
        }
        this.adapter.data[position].IsSelect = !this.adapter.data[position].IsSelect
        if (this.adapter.data[position].IsSelect) {
            if (TextUtils.equals(this.adapter.data[position].ItemName, "All")) {
                fragment.layoutall = this.adapter.data[position].ItemValue
                fragment.layoutid.clear()
                this.adapter.data.forEachIndexed { i, item -> if (i != position) item.IsSelect = false }
            } else {
                fragment.layoutall = ""
                // Picking a specific item clears All; for example, with All selected, tapping item
                // X leaves only X selected and layoutid holding X's value.
                this.adapter.data.forEach { if (TextUtils.equals(it.ItemName, "All")) it.IsSelect = false }
                fragment.layoutid.add(this.adapter.data[position].ItemValue)
            }
        } else {
            if (TextUtils.equals(this.adapter.data[position].ItemName, "All")) {
                fragment.layoutall = ""
            } else {
                fragment.layoutid.remove(this.adapter.data[position].ItemValue)
            }
        }
        this.adapter.notifyDataSetChanged()
    }

}

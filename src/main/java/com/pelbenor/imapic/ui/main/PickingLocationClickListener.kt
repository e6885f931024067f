/*
 * Handles taps in the location filter list, where the parentIndex of the tapped child decides
 * which filter is set: group 0 of towerLocationList writes fragment.distance and group 1 writes
 * fragment.district. Each group is single-select with a toggle, so tapping the selected item again
 * clears the value to an empty string. Other parentIndex values are ignored.
 */
package com.pelbenor.imapic.ui.main

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.adapter.TowerSortAdapter

internal class PickingLocationClickListener(
    private val adapter: TowerSortAdapter,
    private val fragment: PickingFragment
) : BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(quickAdapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

        if (fragment.towerChildLocationList[position].parentIndex == 0) {
            // position is used directly as an index into this group's Items, so the displayed list
            // must line up with them; for example, tapping index 1 selects Items[1], deselects the
            // rest and sets distance to its ItemValue.
            fragment.towerLocationList[0].Items.forEachIndexed { index, _ ->
                if (index == position) {
                    fragment.towerLocationList[0].Items[index].IsSelect = !fragment.towerLocationList[0].Items[index].IsSelect
                    fragment.distance = if (fragment.towerLocationList[0].Items[index].IsSelect) fragment.towerLocationList[0].Items[index].ItemValue else ""
                } else {
                    fragment.towerLocationList[0].Items[index].IsSelect = false
                }
            }
            this.adapter.notifyDataSetChanged()
        } else if (fragment.towerChildLocationList[position].parentIndex == 1) {
            fragment.towerLocationList[1].Items.forEachIndexed { index, _ ->
                if (index == position) {
                    fragment.towerLocationList[1].Items[index].IsSelect = !fragment.towerLocationList[1].Items[index].IsSelect
                    fragment.district = if (fragment.towerLocationList[1].Items[index].IsSelect) fragment.towerLocationList[1].Items[index].ItemValue else ""
                } else {
                    fragment.towerLocationList[1].Items[index].IsSelect = false
                }
            }
            this.adapter.notifyDataSetChanged()
        }
    }

}

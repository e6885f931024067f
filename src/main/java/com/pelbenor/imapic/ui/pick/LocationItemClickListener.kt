/*
 * Handles taps on the location filter list, where each item's parentIndex of 0 or 1 picks its
 * group in towerLocationList. Within that group the tapped item toggles and every other item is
 * unselected, so at most one item per group stays selected. The selected value goes to
 * activity.distance for group 0 or activity.district for group 1, and deselecting sets that field
 * to an empty string.
 */
package com.pelbenor.imapic.ui.pick

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.adapter.TowerSortAdapter
import com.pelbenor.imapic.bean.TowerTagBean

class LocationItemClickListener(private val sortAdapter: TowerSortAdapter, val activity: SearchPickActivity) :
    BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, i: Int) {
        // The tap position i indexes both towerChildLocationList and the group's Items, so
        // positions must match the group's item order. An item whose parentIndex is neither 0 nor
        // 1 changes nothing and triggers no redraw.
        if ((activity.towerChildLocationList[i] as TowerTagBean.ItemsBean).parentIndex == 0) {
            val list = (activity.towerLocationList[0] as TowerTagBean.ChildsBean).Items
            for ((index, _) in list.withIndex()) {
                if (index == i) {
                    (activity.towerLocationList[0] as TowerTagBean.ChildsBean).Items[index].IsSelect =
                            !(activity.towerLocationList[0] as TowerTagBean.ChildsBean).Items[index].IsSelect
                    // Read after the toggle: a first tap stores ItemValue, and a second tap on the
                    // same item stores "".
                    activity.distance =
                            if ((activity.towerLocationList[0] as TowerTagBean.ChildsBean).Items[index].IsSelect) (activity.towerLocationList[0] as TowerTagBean.ChildsBean).Items[index].ItemValue else ""
                } else {
                    (activity.towerLocationList[0] as TowerTagBean.ChildsBean).Items[index].IsSelect = false
                }
            }
            sortAdapter.notifyDataSetChanged()
        } else if ((activity.towerChildLocationList[i] as TowerTagBean.ItemsBean).parentIndex == 1) {
            val list = (activity.towerLocationList[1] as TowerTagBean.ChildsBean).Items
            for ((index, _) in list.withIndex()) {
                if (index == i) {
                    (activity.towerLocationList[1] as TowerTagBean.ChildsBean).Items[index].IsSelect =
                            !(activity.towerLocationList[1] as TowerTagBean.ChildsBean).Items[index].IsSelect
                    activity.district = if ((activity.towerLocationList[1] as TowerTagBean.ChildsBean).Items[index].IsSelect) (activity.towerLocationList[1] as TowerTagBean.ChildsBean).Items[index].ItemValue else ""
                } else {
                    (activity.towerLocationList[1] as TowerTagBean.ChildsBean).Items[index].IsSelect = false
                }
            }
            sortAdapter.notifyDataSetChanged()
        }
    }
}

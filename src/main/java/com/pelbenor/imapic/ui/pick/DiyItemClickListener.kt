/*
 * Handles taps on the custom-tag list by toggling the tapped tag, recording the choice in the
 * activity's layoutid set or its single layoutall value, and redrawing the list. Picks are kept
 * within one parentIndex group: tapping an item from another group first clears every item and
 * both activity fields.
 */
package com.pelbenor.imapic.ui.pick

import android.text.TextUtils
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.adapter.TowerDiyAdapter
import com.pelbenor.imapic.bean.TowerTagBean

class DiyItemClickListener(private val diyAdapter: TowerDiyAdapter, val activity: SearchPickActivity) :
    BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, layoutPosition: Int) {
        // lastSelectedLayoutPositionFlag holds the parentIndex of the group tapped last. For
        // example, moving from group 0 to group 1 resets all state before the new tap is applied.
        if (activity.lastSelectedLayoutPositionFlag != (diyAdapter.data[layoutPosition] as TowerTagBean.ItemsBean).parentIndex)
        {
            activity.lastSelectedLayoutPositionFlag = (diyAdapter.data[layoutPosition] as TowerTagBean.ItemsBean).parentIndex
            activity.layoutid .clear()//切选清空
            activity.layoutall =""
            diyAdapter.data.forEach { if (it is TowerTagBean.ItemsBean) it.IsSelect = false }
        }

        val sortBean = (diyAdapter.data[layoutPosition] as TowerTagBean.ItemsBean)
        //选中和取消
        sortBean.IsSelect = !sortBean.IsSelect
        if (sortBean.IsSelect) {
            // Selecting "All" replaces the individual picks. Its value becomes layoutall, layoutid
            // is emptied, and only siblings in the same group are unselected.
            if (TextUtils.equals(sortBean.ItemName, "All")) {
                activity.layoutall = sortBean.ItemValue
                activity.layoutid.clear()
                diyAdapter.data.forEach {
                    if (it is TowerTagBean.ItemsBean && it !== sortBean && it.parentIndex == sortBean.parentIndex) it.IsSelect = false
                }
            } else {
                // Picking a normal tag drops any "All" choice, so layoutall and layoutid are never
                // filled together by a selection.
                activity.layoutall=""
                activity.layoutid.add(sortBean.ItemValue)//多选
            }
        } else {
            if (TextUtils.equals(sortBean.ItemName, "All")) {
                activity.layoutall=""
            } else {//取消选中
                activity.layoutid.remove(sortBean.ItemValue)
            }
        }
        diyAdapter.notifyDataSetChanged()
    }
}

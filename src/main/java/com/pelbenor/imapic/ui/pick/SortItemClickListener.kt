/*
 * Applies a chosen sort option. It marks only the tapped item, shows its name in the sort header's
 * first child TextView, checks the sort tab, stores its value in activity.orderby, redraws the
 * list and closes the popup. Finally it reloads either random or normal results.
 */
package com.pelbenor.imapic.ui.pick

import android.view.View
import android.widget.CheckedTextView
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.TowerSortAdapter
import com.pelbenor.imapic.bean.TowerTagBean

class SortItemClickListener(private val sortAdapter: TowerSortAdapter, val activity: SearchPickActivity) :
    BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, i: Int) {
        for ((index, sortBean) in sortAdapter.data.withIndex()) {
            if (index == i) {
                (sortAdapter.data[index] as TowerTagBean.ItemsBean).IsSelect = true
                // The header's first child is cast to TextView, so the UI_Sort layout must keep a
                // TextView at index 0.
                val uiSort = activity.findViewById<RelativeLayout>(R.id.UI_Sort).getChildAt(0) as TextView
                uiSort.text = (sortBean as TowerTagBean.ItemsBean).ItemName
            } else {
                (sortAdapter.data[index] as TowerTagBean.ItemsBean).IsSelect = false
            }
        }

        activity.findViewById<CheckedTextView>(R.id.UI_TvSort).isChecked = true

        // The value comes from towerTagList at the same position i, so that list must share
        // sortAdapter.data's order.
        activity.orderby = (activity.towerTagList[i] as TowerTagBean.ItemsBean).ItemValue
        sortAdapter.notifyDataSetChanged()
        activity.popupSort.dismiss()

        // With no other filter active, the first sort option without a community shows random results
        if (!activity.findViewById<CheckedTextView>(R.id.UI_TvLocation).isChecked &&
            !activity.findViewById<CheckedTextView>(R.id.UI_TvOption).isChecked &&
            !activity.findViewById<CheckedTextView>(R.id.UI_TvDiy).isChecked) {
            // For example, option 0 with communityname null or empty and no tab checked loads
            // random data and returns. Option 1 in the same state falls through to
            // refreshListData(false).
            if (i == 0 && activity.communityname.isNullOrEmpty()) {
                activity.refreshRandomListData(false)
                return
            }
        }

        activity.refreshListData(false)
    }

}

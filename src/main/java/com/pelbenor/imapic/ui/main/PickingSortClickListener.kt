/*
 * Handles a pick in the sort popup: it marks the tapped option as the only selected one, shows its
 * name in the sort header and records its value as fragment.orderby. It then closes the popup and
 * reloads the list.
 */
package com.pelbenor.imapic.ui.main

import android.view.View
import android.widget.CheckedTextView
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.TowerSortAdapter

internal class PickingSortClickListener(
    private val adapter: TowerSortAdapter,
    private val fragment: PickingFragment
) : BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(quickAdapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        adapter.data.forEachIndexed { index, _ ->
            if (index == position) {
                adapter.data[index].IsSelect = true
                val textViewOfSort = fragment.view!!.findViewById<RelativeLayout>(R.id.UI_Sort).getChildAt(0) as TextView
                textViewOfSort.text = adapter.data[index].ItemName
            } else {
                adapter.data[index].IsSelect = false
            }
        }
        fragment.view!!.findViewById<CheckedTextView>(R.id.UI_TvSort).isChecked = true
        // orderby is read from towerTagList at the same position, so that list must match the
        // adapter's items.
        fragment.orderby = fragment.towerTagList[position].ItemValue
        this.adapter.notifyDataSetChanged()
        fragment.popupSort.dismiss()
        // Only the first sort option, with no location, option or diy filter checked, loads the
        // random list; any other combination loads the regular list.
        if (!fragment.view!!.findViewById<CheckedTextView>(R.id.UI_TvLocation).isChecked
            && !fragment.view!!.findViewById<CheckedTextView>(R.id.UI_TvOption).isChecked
            && !fragment.view!!.findViewById<CheckedTextView>(R.id.UI_TvDiy).isChecked
            && position == 0
        ) {
            fragment.refreshRandomListData(false)
        } else {
            fragment.refreshListData(false)
        }
    }

}

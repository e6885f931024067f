/*
 * Shows the style entries in dataList as a three-column grid inside a popup and reports the tapped
 * entry's id through selectCallBack. The adapter is built when the popup creates its views, and
 * each tap both runs the callback and dismisses the popup.
 */
package com.pelbenor.imapic.ui.popup

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.HouseStyleAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.PlanStyleBean
import com.pelbenor.imapic.view.pop.BasePopup

class HouseProjectStylePop(context: BaseActivity, var dataList: ArrayList<PlanStyleBean.ResultBean>, var selectCallBack: ((Int) -> Unit)) : BasePopup(context) {
    override fun initAttributes() {
    }

    override fun initViews(view: View) {
        val houseStyleAdapter = HouseStyleAdapter(context, dataList)
        // The callback gets the id of dataList's entry at the tapped position, not the position
        // itself, and the popup dismisses after it.
        houseStyleAdapter.setOnItemClickListener { _, _, position ->
            selectCallBack.invoke(dataList[position].id)
            dismiss()
        }
        view.findViewById<RecyclerView>(R.id.UI_HouseStyleRecyclerView).run {
            // The grid has three columns.
            layoutManager = GridLayoutManager(context, 3)
            adapter = houseStyleAdapter
        }
    }
}

/*
 * Opens the guidance details screen when a row of the guidance list is tapped, routing by path and
 * passing along the tapped case's id.
 */
package com.pelbenor.imapic.ui.guidance

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.bean.GuidanceListBean

object GuidanceItemClickListener : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        // The row's data is cast straight to the list bean, so the adapter must hold only
        // GuidanceListBean.DataBean.ListBean items.
        ARouter.getInstance()
            .build("/guidance/details/activity")
            .withInt(
                "caseid", (adapter.data[position] as GuidanceListBean.DataBean.ListBean).CaseId)
            .navigation()
    }
}

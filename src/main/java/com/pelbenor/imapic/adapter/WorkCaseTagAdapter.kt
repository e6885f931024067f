/*
 * Renders each tag group as a title above a three-column grid of its tags, building a new
 * WorkCaseTagItemAdapter for the group on every bind. Selection lives in each tag bean's IsSelect
 * flag, which the click handler rewrites before redrawing the inner grid.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.Work2DCaseTagBean

class WorkCaseTagAdapter(var context: Context, var dataList: ArrayList<Work2DCaseTagBean.DataBean>) : BaseQuickAdapter<Work2DCaseTagBean.DataBean, BaseViewHolder>(R.layout.item_work_case_tag, dataList) {
    override fun convert(helper: BaseViewHolder, item: Work2DCaseTagBean.DataBean) {

        helper.setText(2131296863, item.ParentName)
        val workCaseTagItemAdapter = WorkCaseTagItemAdapter(context, item.TagList as ArrayList<Work2DCaseTagBean.TagListBean>)
        // 单选：点击项切换选中状态，其余项取消选中
        workCaseTagItemAdapter.setOnItemClickListener { _, _, position ->
            workCaseTagItemAdapter.data.forEachIndexed { index, _ ->
                if (workCaseTagItemAdapter.dataList[index].Id == workCaseTagItemAdapter.data[position].Id) {
                    workCaseTagItemAdapter.data[index].IsSelect = !workCaseTagItemAdapter.data[index].IsSelect
                } else
                    workCaseTagItemAdapter.data[index].IsSelect = false
            }
            // A full refresh is needed so the cleared tags repaint, not only the tapped one.
            workCaseTagItemAdapter.notifyDataSetChanged()
        }
        helper.getView<RecyclerView>(R.id.UI_OpItem).run {
            adapter = workCaseTagItemAdapter
            layoutManager = GridLayoutManager(context, 3)
        }
    }
}

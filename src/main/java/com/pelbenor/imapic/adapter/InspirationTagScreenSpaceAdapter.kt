/*
 * Shows each space category as a checkable label with its CategoryName, in the shared screening
 * row layout.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.InspirationSpaceBean

/**
 * 灵感 - 标签筛选空间选项adapter
 */
class InspirationTagScreenSpaceAdapter (var context: Context, dataList:ArrayList<InspirationSpaceBean.DataBean>) : BaseQuickAdapter<InspirationSpaceBean.DataBean, BaseViewHolder>(R.layout.item_inspiration_tag_screen_space_content,dataList){
	override fun convert(helper: BaseViewHolder, item: InspirationSpaceBean.DataBean) {
			// The checked state mirrors isChecked on every bind, so a changed flag appears only
			// after the adapter is notified.
			helper.setText(R.id.UI_TagContent,item.CategoryName)
			.setChecked(R.id.UI_TagContent,item.isChecked)
	}
}

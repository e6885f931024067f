/*
 * Shows each function tag as a checkable label with its tagname, reusing the space-option row
 * layout.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.InspirationSpaceSubBean

/**
 * 灵感 - 标签筛选功能选项adapter
 */
class InspirationTagScreenFunctionAdapter (var context: Context, dataList:ArrayList<InspirationSpaceSubBean.GNTagsBean>) : BaseQuickAdapter<InspirationSpaceSubBean.GNTagsBean, BaseViewHolder>(R.layout.item_inspiration_tag_screen_space_content,dataList){
	override fun convert(helper: BaseViewHolder, item: InspirationSpaceSubBean.GNTagsBean) {
		// The checked state is read from isChecked on every bind, so a change shows only after the
		// adapter is notified.
		helper.setText(R.id.UI_TagContent,item.tagname)
			.setChecked(R.id.UI_TagContent,item.isChecked)
	}
}

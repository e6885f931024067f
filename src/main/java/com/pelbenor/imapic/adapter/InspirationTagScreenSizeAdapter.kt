/*
 * Shows each size tag as a checkable label with its tagname, in the same row layout as the space
 * options.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.InspirationSpaceSubBean

/**
 * 灵感 - 标签筛选尺寸选项adapter
 */
class InspirationTagScreenSizeAdapter (var context: Context, dataList:ArrayList<InspirationSpaceSubBean.CCTagsBean>) : BaseQuickAdapter<InspirationSpaceSubBean.CCTagsBean, BaseViewHolder>(R.layout.item_inspiration_tag_screen_space_content,dataList){
	override fun convert(helper: BaseViewHolder, item: InspirationSpaceSubBean.CCTagsBean) {
		// The checked state comes from isChecked on every bind, so a change needs an adapter
		// notify before it appears.
		helper.setText(R.id.UI_TagContent,item.tagname)
			.setChecked(R.id.UI_TagContent,item.isChecked)
	}
}

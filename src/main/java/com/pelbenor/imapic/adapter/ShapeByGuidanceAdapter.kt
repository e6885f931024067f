/*
 * Shows layout images in a list and marks the one whose Id equals selectId by making its
 * background view visible.
 */
package com.pelbenor.imapic.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.CaseSpaceByGuiDanceBean
import com.pelbenor.imapic.tools.load

class ShapeByGuidanceAdapter(var selectId: Int = -1, dataList: ArrayList<CaseSpaceByGuiDanceBean.DataBean.SpaceLayoutsBean>) :
        BaseQuickAdapter<CaseSpaceByGuiDanceBean.DataBean.SpaceLayoutsBean, BaseViewHolder>(R.layout.item_shape_by_guidance, dataList) {
    override fun convert(helper: BaseViewHolder, item: CaseSpaceByGuiDanceBean.DataBean.SpaceLayoutsBean) {
        // Other rows get the background hidden; a changed selectId shows only after rows are bound
        // again.
        helper.load(R.id.UI_Image, item.ImageUrl).setVisible(R.id.UI_ImageBg, item.Id == selectId)
    }
}

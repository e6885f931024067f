/*
 * Loads each item's image and shows the left triangle only on items whose IsSelect is true; hidden
 * triangles are invisible, so they keep their space.
 */
package com.pelbenor.imapic.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.TowerTagBean
import com.pelbenor.imapic.tools.load

class TowerDiyAdapter(dataList: ArrayList<TowerTagBean.ItemsBean>) : BaseQuickAdapter<TowerTagBean.ItemsBean, BaseViewHolder>(R.layout.item_tower_diy, dataList) {
    override fun convert(helper: BaseViewHolder, item: TowerTagBean.ItemsBean) {
        helper.load(R.id.UI_Image, item.ImageUrl)
            .setVisible(R.id.UI_TriangleLeft, item.IsSelect)
    }
}

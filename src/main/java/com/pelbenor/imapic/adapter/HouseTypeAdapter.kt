/*
 * Binds each house type to item_house_type. It sets the type name and a floor-area label, and
 * loads the floor-plan photo through the load helper extension.
 */
package com.pelbenor.imapic.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.HouseTypeListBean
import com.pelbenor.imapic.tools.load

/**
 * @Description:户型适配器
 */
class HouseTypeAdapter(context: Context, dataList: ArrayList<HouseTypeListBean.ResultBean.HouseTypeBean>) :
    BaseQuickAdapter<HouseTypeListBean.ResultBean.HouseTypeBean, BaseViewHolder>(
        R.layout.item_house_type,
        dataList
    ) {
    var context = context
    var dataList = dataList
    override fun convert(
        helper: BaseViewHolder,
        item: HouseTypeListBean.ResultBean.HouseTypeBean
    ) {
        // The size follows the "建筑面积" prefix as given, with no unit added; for example, size 89
        // shows "建筑面积89".
        helper.setText(R.id.UI_HouseName,item.typeName)
            .setText(R.id.UI_HouseSize,"建筑面积${item.size}")
            .load(R.id.UI_HouseImage,item.photoUrl)

    }
}

/*
 * Shows each room as a selectable tag in item_house_type_tag, setting its name text and the row's
 * selected state from the bean.
 */
package com.pelbenor.imapic.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.HouseTypeListBean

/**
 * @Description:户型标签
 */
class HouseTypeTapAdapter(context: Context, dataList: ArrayList<HouseTypeListBean.ResultBean.RoomListBean>) :
    BaseQuickAdapter<HouseTypeListBean.ResultBean.RoomListBean, BaseViewHolder>(
        R.layout.item_house_type_tag,
        dataList
    ) {
    var context = context
    var dataList = dataList
    override fun convert(
        helper: BaseViewHolder,
        item: HouseTypeListBean.ResultBean.RoomListBean
    ) {
        // The selected state is read from isSelect on every bind, so a change to the bean appears
        // only after that row is rebound.
        helper.setText(R.id.UI_TapName,item.name).itemView.isSelected = item.isSelect
    }
}

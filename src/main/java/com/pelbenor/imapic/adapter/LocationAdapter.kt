/*
 * Lists locations in item_location rows, showing only each location's name in UI_LocationCity; no
 * child click listeners are registered here.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.LocationBean

/**
 * 定位适配器
 *
 */
class LocationAdapter(var context: Context, var dataList: ArrayList<LocationBean>) :
    BaseQuickAdapter<LocationBean, BaseViewHolder>(R.layout.item_location, dataList) {
    override fun convert(helper: BaseViewHolder, item: LocationBean) {
        helper.setText(R.id.UI_LocationCity, item.name)
    }
}

/*
 * Binds search results for housing communities to item_house_type_search. It shows the name, the
 * district and how many floor plans each community has.
 */
package com.pelbenor.imapic.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.DecorationHouseTypeBean

/**
 * @Description:户型数据适配器
 */
class HouseTypeSearchAdapter(context: Context, dataList: ArrayList<DecorationHouseTypeBean.DataBean>) :
    BaseQuickAdapter<DecorationHouseTypeBean.DataBean, BaseViewHolder>(
        R.layout.item_house_type_search,
        dataList
    ) {
    var context = context
    var dataList = dataList
    override fun convert(
        helper: BaseViewHolder,
        item: DecorationHouseTypeBean.DataBean
    ) {
        // The count is put into a label; for example, huxingCount 3 shows "3个户型".
        helper.setText(R.id.UI_TvName,item.name)
            .setText(R.id.UI_TvPosition,item.district)
            .setText(R.id.UI_TvSum,"${item.huxingCount}个户型")
    }
}

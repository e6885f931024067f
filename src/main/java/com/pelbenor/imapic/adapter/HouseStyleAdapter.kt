/*
 * Shows each plan style as a tag in item_inspiration_tag by setting only its name text.
 */
package com.pelbenor.imapic.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.PlanStyleBean

/**
 * @Description:户型风格适配器
 */
class HouseStyleAdapter(context: Context, dataList: ArrayList<PlanStyleBean.ResultBean>) :
    BaseQuickAdapter<PlanStyleBean.ResultBean, com.chad.library.adapter.base.BaseViewHolder>(
        R.layout.item_inspiration_tag,
        dataList
    ) {
    var context = context

    override fun convert(
        helper: com.chad.library.adapter.base.BaseViewHolder,
        item: PlanStyleBean.ResultBean
    ) {
        // Only the text is set on each bind; the view's selection and other states are left
        // unchanged.
        helper.setText(R.id.UI_tagName, item.name)
    }
}

/*
 * Lists the products in a group purchase, one row per item. Each row shows name, parameter names,
 * unit price, quantity, subtotal and a cover image.
 */
package com.pelbenor.imapic.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.GuidanceDetailsBean.GroupBuyProductBean
import com.pelbenor.imapic.tools.load

import java.util.ArrayList

/**
 * Description:<产品组合适配器>
 *
 */

class ProductGroupAdapter(var context: Context, var dataList: ArrayList<GroupBuyProductBean>) : BaseQuickAdapter<GroupBuyProductBean, BaseViewHolder>(R.layout.item_product_group, dataList) {
    override fun convert(helper: BaseViewHolder, item: GroupBuyProductBean) {
        helper.setText(R.id.UI_ProductGroupName, item.ProductName)
                .setText(R.id.UI_ProductGroupModel, item.ParaNames)
                .setText(R.id.UI_Total, "小计￥${item.Amount}")
                .setText(R.id.UI_Price, "￥${item.Price}")
                .setText(R.id.UI_Sum, "x${item.Qty}")
        load(helper, R.id.UI_Cover, item.PhotoUrl)
    }
}

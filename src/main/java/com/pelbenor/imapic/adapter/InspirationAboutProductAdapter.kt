/*
 * Lists the products related to an inspiration detail. Each row gets the product name, a price
 * label with a currency sign, and a photo loaded through the load helper extension.
 */
package com.pelbenor.imapic.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.InspirationDetailBean
import com.pelbenor.imapic.tools.load

/**
 * @Description:灵感详情中相关商品列表
 */
class InspirationAboutProductAdapter(context: Context, dataList: ArrayList<InspirationDetailBean.ResultBean.ProductsBean>) :
    BaseQuickAdapter<InspirationDetailBean.ResultBean.ProductsBean, BaseViewHolder>(
        R.layout.item_end_inspiration_product,
        dataList
    ) {
    var context = context
    var dataList = dataList
    override fun convert(
        helper: BaseViewHolder,
        item: InspirationDetailBean.ResultBean.ProductsBean
    ) {
        // The price is printed as given after "￥ ", with no rounding; for example, 99.5 shows "￥
        // 99.5".
        helper.setText(R.id.UI_InspirationAboutProductName,item.productName)
            .setText(R.id.UI_InspirationAboutProductPrice,"￥ ${item.price}")
            .load(R.id.UI_InspirationAboutProductImg,item.photoUrl)

    }
}

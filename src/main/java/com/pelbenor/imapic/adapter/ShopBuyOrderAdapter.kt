/*
 * Binds each ShopBean.ListTBean to a product cell showing its name, cover photo and yuan-prefixed
 * price; ShopBuyAdapter creates it for the selected category's products and shows it in a
 * two-column grid.
 */
package com.pelbenor.imapic.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.ShopBean
import com.pelbenor.imapic.tools.load

class ShopBuyOrderAdapter(var context: Context, dataList: ArrayList<ShopBean.ListTBean>)
    : BaseQuickAdapter<ShopBean.ListTBean, BaseViewHolder>(R.layout.item_shop_buy_order, dataList) {
    override fun convert(helper: BaseViewHolder, item: ShopBean.ListTBean) {
        helper.setText(R.id.UI_Tv, item.ProductName)
        helper.load(R.id.UI_Cover, item.PhotoUrl)
        helper.setText(R.id.UI_Price, "￥" + item.Price)
    }
}

/*
 * Binds collected products with their name, image and a price that is discounted only when the
 * item carries a discount label.
 */
package com.pelbenor.imapic.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.MenuMyCollectionProductBean
import com.pelbenor.imapic.tools.load

class MenuMyCollectionProductAdapter(var context: Context, var dataList: ArrayList<MenuMyCollectionProductBean.ListBean>) :
        BaseQuickAdapter<MenuMyCollectionProductBean.ListBean, BaseViewHolder>(R.layout.item_menu_my_collection_product, dataList) {
    override fun convert(helper: BaseViewHolder, item: MenuMyCollectionProductBean.ListBean) {
        helper.setText(R.id.UI_Name, item.ProductName)
                .load(R.id.UI_Cover, item.ProductImg)

        // With no DiscountStr, the raw price is shown through toString, without padding to two
        // decimals.
        if (item.DiscountStr.isNullOrEmpty()) {
            helper.setText(R.id.UI_Price, item.ProdcutPrice.toString())
        } else {
            val disCountPrice = item.ProdcutPrice * item.DiscountPrice
            // Multiplies the price by DiscountPrice and rounds to two places, so 120 times 0.8
            // shows 96.00. The decimal separator follows the device's default locale.
            val bigDecimal = java.lang.String.format("%.2f", disCountPrice)
            helper.setText(R.id.UI_Price, bigDecimal)
        }
    }
}

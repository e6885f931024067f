/*
 * Shows group-buy products in the cart product row layout: the select icon is always visible and
 * marked selected, the UI_ProductSum view is removed, and the parameter names, price, name and
 * image come straight from each GroupBuyProductBean.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.GuidanceDetailsBean
import com.pelbenor.imapic.tools.load

class ShoppingCartGroupAdapter(var context: Context, dataList: ArrayList<GuidanceDetailsBean.GroupBuyProductBean>) : BaseQuickAdapter<GuidanceDetailsBean.GroupBuyProductBean, BaseViewHolder>(R.layout.item_shopping_cart_product, dataList) {

    override fun convert(helper: BaseViewHolder, item: GuidanceDetailsBean.GroupBuyProductBean) {

        helper.setText(R.id.UI_ShoppingCartProductName, item.ProductName)
            .setText(R.id.UI_ShoppingCartProductPrice, "￥" + item.Price)
            .addOnClickListener(R.id.UI_productParasesLayout)
            .setGone(R.id.UI_ShoppingCartProductSelect, true)
            .setGone(R.id.UI_ProductSum, false)
        val selectIv = helper.getView<ImageView>(R.id.UI_ShoppingCartProductSelect)
        selectIv.isSelected = true

        var names =item.ParaNames
        // Unlike the cart adapter, the parameter area is always shown, even when ParaNames is
        // empty.
        helper.setVisible(R.id.UI_productParasesLayout, true)
            .setText(R.id.UI_ProductParases, names)
        val img = helper.getView<ImageView>(R.id.UI_ShoppingCartProductImg)
        img.load(item.PhotoUrl)
    }
}

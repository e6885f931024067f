/*
 * Binds each product into a row with its photo, name, price and a checked or unchecked state icon.
 * Taps on the icon are sent to the host as child clicks.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.InspirationInterestProductBean
import com.pelbenor.imapic.tools.load

class InspirationInterestProductAdapter (var        context: Context,
                                  dataList: ArrayList<InspirationInterestProductBean.DataBean>) : BaseQuickAdapter<InspirationInterestProductBean.DataBean, BaseViewHolder>(R.layout.item_inspiration_interest_product,dataList) {
	override fun convert(helper: BaseViewHolder, item: InspirationInterestProductBean.DataBean) {
		// Price is appended to "￥" without formatting. An isLike above 0 picks the checked icon.
		helper.load(R.id.UI_ImageFace,item.PhotoUrl)
			.setText(R.id.UI_Name,item.ProductName)
			.setText(R.id.UI_Price,"￥"+item.Price)
			.load(R.id.UI_State,if(item.isLike>0){R.drawable.icon_cb_product_checked}else{R.drawable.icon_cb_product_nomal})
			.addOnClickListener(R.id.UI_State)
	}
}

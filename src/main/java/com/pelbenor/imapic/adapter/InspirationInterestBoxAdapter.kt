/*
 * Binds each interest-box entry into a row with its cover image, its name and a checked or
 * unchecked state icon. Taps on that icon are sent to the host as child clicks, so it can react by
 * position.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.InspirationInterestBoxBean
import com.pelbenor.imapic.tools.load

class InspirationInterestBoxAdapter(var        context: Context,
                                  dataList: ArrayList<InspirationInterestBoxBean.DataBean>) : BaseQuickAdapter<InspirationInterestBoxBean.DataBean, BaseViewHolder>(R.layout.item_inspiration_interest_box,dataList) {
	override fun convert(helper: BaseViewHolder, item: InspirationInterestBoxBean.DataBean) {
		// Any isLike above 0 shows the checked icon; 0 or a negative value shows the unchecked
		// one.
		helper.load(R.id.UI_ImageFace,item.facePic)
			.setText(R.id.UI_Name,item.name)
			.load(R.id.UI_State,if(item.isLike>0){R.drawable.icon_cb_product_checked}else{R.drawable.icon_cb_product_nomal})
			.addOnClickListener(R.id.UI_State)
	}
}

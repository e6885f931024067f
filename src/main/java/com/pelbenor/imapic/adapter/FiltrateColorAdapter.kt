/*
 * Shows product color filter swatches. Each row loads the color's image and overlays a selection
 * mark that is visible only while isSelect is true.
 */
package com.pelbenor.imapic.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.ProductFiltrateBean.ResultBean.ColorsBean
import com.pelbenor.imapic.tools.load

class FiltrateColorAdapter(var context: Context,var dataList:ArrayList<ColorsBean>) :
        BaseQuickAdapter<ColorsBean, BaseViewHolder>(R.layout.item_product_filtrate_color_card,dataList){
    override fun convert(helper: BaseViewHolder, item: ColorsBean) {
        // The key comparison is exact and case-sensitive, so only the key "white" gets
        // product_color_white_icon.
        helper!!.setVisible(R.id.UI_filtrateCardColorSelect,item!!.isSelect).load(R.id.UI_filtrateCardColor,item.imgUrl)
        .load(R.id.UI_filtrateCardColorSelect,if(item!!.key == "white") R.drawable.product_color_white_icon else R.drawable.product_color_icon)
    }
}

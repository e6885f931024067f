/*
 * Renders a collected product row with the same price and badge rules as the grid list, plus a
 * checkbox for selection mode whose taps reach the adapter's child click listener.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.widget.ImageView
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.CollectBean
import com.pelbenor.imapic.tools.load

/**
 * The checkbox mirrors item.isSelect and is shown only when showSelect is true. When hidden it is
 * INVISIBLE, so it keeps its space. A new showSelect value only affects rows once they are
 * rebound, for example after notifyDataSetChanged.
 */
class CollectProductAdapter(var context: Context, dataList:ArrayList<CollectBean.ResultBean>,var showSelect:Boolean = false):BaseQuickAdapter<CollectBean.ResultBean,BaseViewHolder>(R.layout.item_collect_product,dataList) {
    override fun convert(helper: BaseViewHolder, item: CollectBean.ResultBean) {
        helper.setText(R.id.UI_ProductName,item.productName)
               .setText(R.id.UI_ProductPrice,"￥${(if(item.discount > 0) item.discount else item.price)}")
               .setGone(R.id.UI_DiscountTag,item.discount > 0)
               .setText(R.id.UI_DiscountTag,item.discountStr)
                .setGone(R.id.UI_SearchProductAR,!StringUtils.isTrimEmpty(item.andriodAr))
               .setGone(R.id.UI_SearchProduct3D,item.isVRGoods == 1)
               .setChecked(R.id.UI_Cb,item.isSelect)
                .setVisible(R.id.UI_Cb,showSelect)
               .addOnClickListener(R.id.UI_Cb)

        helper.getView<ImageView>(R.id.UI_ProductImage).load(item.photoUrl)
    }
}

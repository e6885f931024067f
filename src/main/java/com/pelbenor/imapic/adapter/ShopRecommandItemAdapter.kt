/*
 * Binds each ShopBean.IsProductBean in a case's product grid. ProductName and Price, prefixed with
 * ￥, fill the text views, and PhotoUrl goes to loadCircle.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.ShopBean
import com.pelbenor.imapic.tools.loadCircle

class ShopRecommandItemAdapter(var context:Context,dataList: ArrayList<ShopBean.IsProductBean>):BaseQuickAdapter<ShopBean.IsProductBean,BaseViewHolder>(R.layout.item_shop_recommand_item,dataList){
    override fun convert(helper: BaseViewHolder, item: ShopBean.IsProductBean) {
        helper.setText(R.id.UI_Title,item.ProductName)
        // Price is concatenated as it is, so its number format comes straight from the bean.
        helper.setText(R.id.UI_Price,"￥"+item.Price)
        loadCircle(helper,R.id.UI_img,item.PhotoUrl)
    }
}

/*
 * Fills one list row per ShopBean.ListBean. IndexPic goes to loadRound with radius 8, and Title
 * and SubTitle go to text views. Price goes to UI_list_price only when isShowPrice is true.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.ShopBean
import com.pelbenor.imapic.tools.loadRound

class ShopLsListAdapter(var context: Context,dataList: ArrayList<ShopBean.ListBean>,var isShowPrice:Boolean = true):BaseQuickAdapter<ShopBean.ListBean,BaseViewHolder>(R.layout.item_shop_ls_list_item,dataList){
    override fun convert(helper: BaseViewHolder, item: ShopBean.ListBean) {
        val radius = 8
        loadRound(helper,R.id.UI_list_img,item.IndexPic,radius)
        helper.setText(R.id.UI_list_title,item.Title)
        helper.setText(R.id.UI_list_content,item.SubTitle)
        // When this flag is false, UI_list_price is never written, so it keeps whatever text its
        // layout gives it.
        if(isShowPrice){
            helper.setText(R.id.UI_list_price,"￥"+item.Price)
        }
    }
}

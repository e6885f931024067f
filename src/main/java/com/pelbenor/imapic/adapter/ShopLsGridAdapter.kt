/*
 * Binds each ShopBean.ListBean to a grid cell by passing only its IndexPic to loadRound for
 * UI_list_img. No title or price is set.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.ShopBean
import com.pelbenor.imapic.tools.loadRound

class ShopLsGridAdapter(var context:Context,dataList: ArrayList<ShopBean.ListBean>):BaseQuickAdapter<ShopBean.ListBean, BaseViewHolder>(R.layout.item_shop_ls_grid_item,dataList){

    override fun convert(helper: BaseViewHolder, item: ShopBean.ListBean) {
        // Passed to loadRound as a plain Int, with no unit conversion here.
        val radius = 8
        loadRound(helper,R.id.UI_list_img,item.IndexPic,radius)
    }
}

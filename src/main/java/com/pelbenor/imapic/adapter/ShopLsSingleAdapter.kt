/*
 * Shows the image of a single ShopBean.ListBean: only position 0 is ever bound, through loadRound
 * with radius 8.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.ShopBean
import com.pelbenor.imapic.tools.loadRound

class ShopLsSingleAdapter(var context:Context,dataList: ArrayList<ShopBean.ListBean>):BaseQuickAdapter<ShopBean.ListBean, BaseViewHolder>(R.layout.item_shop_ls_single_item,dataList){

    override fun convert(helper: BaseViewHolder, item: ShopBean.ListBean) {
        val radius = 8
        loadRound(helper,R.id.UI_list_img,item.IndexPic,radius)
    }

    /**
     * Returns 1 no matter how many entries dataList holds, so any entries after the first are
     * never shown.
     */
    override fun getItemCount(): Int {
        return 1
    }
}

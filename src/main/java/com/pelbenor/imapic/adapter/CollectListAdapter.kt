/*
 * Binds collected products into grid cells. The base class inflates item_collect_list for each row
 * and calls convert, which sizes the cell, fills the text and badges, and starts the image load.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.CollectBean
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.load

class CollectListAdapter(var context: Context, dataList:ArrayList<CollectBean.ResultBean>):BaseQuickAdapter<CollectBean.ResultBean,BaseViewHolder>(R.layout.item_collect_list,dataList) {
    override fun convert(helper: BaseViewHolder, item: CollectBean.ResultBean) {
        // Each cell is half of the screen width less 12.dp2px. If that value is 36 on a 1080 px
        // screen, the width is (1080-36)/2 = 522 px.
        helper.itemView.layoutParams = (helper.itemView.layoutParams as RecyclerView.LayoutParams).apply{
             width = (ScreenUtils.getScreenWidth() - 12.dp2px(helper.itemView.context))/2
             height = 241.dp2px(helper.itemView.context)
        }


        // A positive discount is shown instead of price, so discount 0 with price 99 shows ￥99.
        // setGone keeps each badge only while its condition holds.
        helper.setText(R.id.UI_ProductName,item.productName)
               .setText(R.id.UI_ProductPrice,"￥${(if(item.discount > 0) item.discount else item.price)}")
               .setGone(R.id.UI_DiscountTag,item.discount > 0)
               .setText(R.id.UI_DiscountTag,item.discountStr)
                .setGone(R.id.UI_SearchProductAR,!StringUtils.isTrimEmpty(item.andriodAr))
               .setGone(R.id.UI_SearchProduct3D,item.isVRGoods == 1)


        helper.getView<ImageView>(R.id.UI_ProductImage).load(item.photoUrl)
    }
}

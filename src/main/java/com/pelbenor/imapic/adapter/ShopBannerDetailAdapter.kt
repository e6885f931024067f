/*
 * Binds ShopBannerBean.DataBean items to the banner detail item layout, sizing each cell to half
 * the screen width and filling in its picture, product name and price.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.ShopBannerBean
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.load

class ShopBannerDetailAdapter(var context: Context, dataList: ArrayList<ShopBannerBean.DataBean>) :
        BaseQuickAdapter<ShopBannerBean.DataBean, BaseViewHolder>(R.layout.item_shop_banner_detail, dataList) {

    override fun convert(helper: BaseViewHolder, item: ShopBannerBean.DataBean) {
        val itemView = helper.itemView
        val layoutParams = itemView.layoutParams as (RecyclerView.LayoutParams)
        // Half of the screen width minus 4dp, so two cells fit in a row; for example, 1080px wide
        // at 3x density gives (1080 - 12) / 2 = 534px.
        layoutParams.width = (ScreenUtils.getScreenWidth() - 4.dp2px(itemView.context)) / 2
        itemView.layoutParams = layoutParams
        helper.load(R.id.UI_IvImg, item.PhotoUrl)
        helper.setText(R.id.UI_Tv, item.ProductName)
        helper.setText(R.id.UI_TvPrice, "￥" + item.Price)
    }
}

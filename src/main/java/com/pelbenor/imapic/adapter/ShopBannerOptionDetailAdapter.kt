/*
 * Binds ShopBannerOptionBean.ResultBean items to the same item layout used for banner details,
 * forcing each cell to half the screen width less 4dp and showing photo, name and price.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.ShopBannerOptionBean
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.load

class ShopBannerOptionDetailAdapter(var context: Context, dataList: ArrayList<ShopBannerOptionBean.ResultBean>) :
        BaseQuickAdapter<ShopBannerOptionBean.ResultBean, BaseViewHolder>(R.layout.item_shop_banner_detail, dataList) {

    override fun convert(helper: BaseViewHolder, item: ShopBannerOptionBean.ResultBean) {
        val itemView = helper.itemView
        val layoutParams = itemView.layoutParams as (RecyclerView.LayoutParams)
        // Set on every bind, overriding the layout file's width, so two cells share the screen
        // width minus a 4dp gap.
        layoutParams.width = (ScreenUtils.getScreenWidth() - 4.dp2px(itemView.context)) / 2
        itemView.layoutParams = layoutParams
        helper.load(R.id.UI_IvImg, item.photoUrl)
        helper.setText(R.id.UI_Tv, item.productName)
        // The price is shown after a yuan sign, with no further formatting.
        helper.setText(R.id.UI_TvPrice, "￥" + item.price)
    }
}

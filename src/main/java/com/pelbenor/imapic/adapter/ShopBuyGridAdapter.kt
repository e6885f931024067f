/*
 * Binds ShopBuyBean.DataBean products to the banner detail item layout as half-width cells showing
 * photo, name and price.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.ShopBuyBean
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.load

class ShopBuyGridAdapter(var context: Context, dataList: ArrayList<ShopBuyBean.DataBean>) : BaseQuickAdapter<ShopBuyBean.DataBean, BaseViewHolder>(R.layout.item_shop_banner_detail, dataList) {
    override fun convert(helper: BaseViewHolder, item: ShopBuyBean.DataBean) {
        val view = helper.itemView
        val layoutParams = view.layoutParams as (RecyclerView.LayoutParams)
        // Each cell takes half of the screen width left after a 4dp gap, so two columns fill the
        // row; the width is reapplied on every bind.
        layoutParams.width = (ScreenUtils.getScreenWidth() - 4.dp2px(view.context)) / 2
        view.layoutParams = layoutParams
        helper.load(R.id.UI_IvImg, item.PhotoUrl)
        helper.setText(R.id.UI_Tv, item.ProductName)
        helper.setText(R.id.UI_TvPrice, "￥" + item.Price)
    }
}

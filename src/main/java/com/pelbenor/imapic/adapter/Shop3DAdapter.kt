/*
 * Binds 3D shop products into two-column tiles: each item view is set to half the screen width
 * less 4dp, then the photo, product name and price are filled in.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.Shop3DBean
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.load

class Shop3DAdapter(
        var context: Context,
        dataList: ArrayList<Shop3DBean.DataBean>
) : BaseQuickAdapter<Shop3DBean.DataBean, BaseViewHolder>(R.layout.item_shop_banner_detail,dataList) {
    override fun convert(helper: BaseViewHolder, item: Shop3DBean.DataBean) {
        val itemView = helper.itemView
        val layoutParams = itemView.layoutParams as RecyclerView.LayoutParams
        // For example a 1080px screen with 4dp as 12px gives (1080 - 12) / 2 = 534px.
        layoutParams.width = (ScreenUtils.getScreenWidth() - dp2px(4,itemView.context)) / 2
        itemView.layoutParams = layoutParams
        helper.load(R.id.UI_IvImg,item.PhotoUrl)
        helper.setText(R.id.UI_TvName,item.ProductName)
        // The price is appended after the yen sign as it stands.
        helper.setText(R.id.UI_TvPrice,"￥"+item.Price)
    }
}

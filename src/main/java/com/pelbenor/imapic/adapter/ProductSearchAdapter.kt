/*
 * Shows search results as cards sized to fill two columns. Each card has a name, a price, an
 * image, and AR and 3D badges.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.ProductSearchBean.ResultBean
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.load

import java.util.ArrayList

/**
 * Description:<搜索页面 adapter>
 *
 */
class ProductSearchAdapter(var context: Context, dataList: ArrayList<ResultBean>) : BaseQuickAdapter<ResultBean, BaseViewHolder>(R.layout.item_search_product, dataList) {
    override fun convert(helper: BaseViewHolder, item: ResultBean) {
        // The width is (screen width − 4dp) / 2, so a 1080px screen at density 3 gives (1080 − 12)
        // / 2 = 534px. The cast needs the row to sit in a RecyclerView, and reassigning
        // layoutParams makes the view lay out again.
        helper.itemView.layoutParams = (helper.itemView.layoutParams as RecyclerView.LayoutParams).apply {
            width = (ScreenUtils.getScreenWidth() - dp2px(4, helper.itemView.context)) / 2
        }
        helper.setText(R.id.UI_SearchProductName, item.productName)
                .setText(R.id.UI_SearchProductPrice, "￥ ${if (item.discountPrice > 0) item.discount else item.price}")
                .setGone(R.id.UI_SearchProductAR, StringUtils.isTrimEmpty(item.andriodAr).not()) //todo 未区分andriod与ios
                .setGone(R.id.UI_SearchProduct3D, item.isVRGoods == 1)
        load(helper, R.id.UI_SearchProductImage, item.photoUrl)
    }
}

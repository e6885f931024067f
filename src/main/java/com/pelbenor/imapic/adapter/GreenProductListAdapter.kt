/*
 * Binds a product row, chaining the image, name, colour classification, a fixed "X 1" quantity,
 * the selling price and the struck-through original price. The add-to-cart button is registered
 * for child clicks, and up to two promotion tags are rebuilt under the row.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.GreenProductBean
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.tools.sp2px

class GreenProductListAdapter(var context: Context, dataList: ArrayList<GreenProductBean.ProsBean>) :
    BaseQuickAdapter<GreenProductBean.ProsBean, BaseViewHolder>(R.layout.item_green_product_list, dataList) {

    override fun convert(helper: BaseViewHolder, item: GreenProductBean.ProsBean) {

        helper.load(R.id.UI_ProductImg, item.photoUrl)
            .setText(R.id.UI_ProductName, item.productName)
            .setText(
                R.id.UI_ProductColorClassify,
                if (item.paraNames == null) {
                    "颜色分类:"
                } else {
                    "颜色分类: ${item.paraNames}"
                }
            )
            .setText(R.id.UI_ProductCount, "X 1")
            .setText(
                R.id.UI_ProductDiscountPrice, (if (item.discount == 0.0) {
                    item.price
                } else {
                    item.discount
                }).toString()
            )
            .setText(R.id.UI_ProductTotal, item.price.toString()).setGone(R.id.UI_ProductTotal, false)
            .addOnClickListener(R.id.UI_AddCart)



        val tagsLayout = helper.getView<LinearLayout>(R.id.UI_DiscountTagContainer)

        // Recycled rows keep the previous item's tags, so the container is emptied first.
        tagsLayout.removeAllViews()

        item.activeInfo?.activeTags?.forEachIndexed { index, activeTagsBean ->

            if (index < 2) {
                val textView = TextView(tagsLayout.context)
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                layoutParams.setMargins(0, 0, dp2px(6, tagsLayout.context), 0)
                textView.setTextColor(Color.parseColor("#F64646"))
                textView.textSize = sp2px(3, tagsLayout.context)
                textView.background = tagsLayout.resources.getDrawable(R.drawable.shape_green_land_active_tag)
                textView.setPadding(dp2px(6, tagsLayout.context), dp2px(2, tagsLayout.context), dp2px(6, tagsLayout.context), dp2px(2, tagsLayout.context))
                textView.text = activeTagsBean.tagName
                tagsLayout.addView(textView, layoutParams)
            }

        }

        val tvProductTotal = helper.getView<TextView>(R.id.UI_ProductTotal)
        // Strike-through is added to the existing paint flags, keeping the others. This runs on every bind.
        tvProductTotal.paint.flags = tvProductTotal.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG

    }

}

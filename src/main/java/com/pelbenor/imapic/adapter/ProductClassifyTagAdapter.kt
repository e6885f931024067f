/*
 * Draws each top-level category as a tag whose selection state comes from the item's isSelect
 * flag.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.ProductClassifyBean.ResultBean

import java.util.ArrayList

/**
 * Description:<标签adapter>
 *
 */
class ProductClassifyTagAdapter(var context: Context, dataList: ArrayList<ResultBean>) : BaseQuickAdapter<ResultBean, BaseViewHolder>(R.layout.item_product_classify_tag, dataList) {
    override fun convert(helper: BaseViewHolder, item: ResultBean) {
        // isSelect hides the marker as invisible rather than gone, so the row keeps its size. It
        // also sets the name TextView's selected state, which lets a state-based drawable or color
        // restyle it.
        helper.setText(R.id.UI_ItemProductClassifyTagName, item.parentName)
                .setVisible(R.id.UI_ItemProductClassifyTagTag, item.isSelect)
        val view = helper.getView<TextView>(R.id.UI_ItemProductClassifyTagName)
        view.isSelected = item.isSelect
    }
}

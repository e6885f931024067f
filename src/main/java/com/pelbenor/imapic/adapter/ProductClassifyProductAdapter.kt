/*
 * Renders a sectioned category list in which header entries go through convertHead and show the
 * category name in Chinese and in English. All other entries go through convert and show a
 * sub-category name and a circular image. Both kinds are PcosBean, and sub-category data sits in
 * the t field.
 */
package com.pelbenor.imapic.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.ProductClassifyBean.ResultBean.PcosBean
import com.pelbenor.imapic.bean.ProductClassifyBean.ResultBean.PcosBean.SubCategorysBean
import com.pelbenor.imapic.tools.loadCircle

import java.util.ArrayList

/**
 * Description:<分类页面产品展示adapter>
 *
 */
class ProductClassifyProductAdapter(var context: Context, dataList: ArrayList<PcosBean>) : BaseSectionQuickAdapter<PcosBean, BaseViewHolder>(R.layout.item_product_classify_product, R.layout.item_product_classify_product_head, dataList) {
    override fun convertHead(helper: BaseViewHolder, item: PcosBean) {
        helper.setText(R.id.UI_productClassifyHeadCN, item.categoryName)
                .setText(R.id.UI_productClassifyHeadEN, item.eName.toUpperCase())
    }

    override fun convert(helper: BaseViewHolder, item: PcosBean) {
        // Every non-header entry must carry a SubCategorysBean in t, or this cast throws
        // ClassCastException.
        helper.setText(R.id.UI_productClassifyName, (item.t as SubCategorysBean).categoryName)
        loadCircle(helper, R.id.UI_productClassifyImg, (item.t as SubCategorysBean).photoUrl)
    }
}

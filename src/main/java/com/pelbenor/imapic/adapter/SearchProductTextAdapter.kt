/*
 * Fills a product search result list with one text row per result, setting each row's text view to
 * the result's productName and nothing else.
 */
package com.pelbenor.imapic.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.ProductSearchBean

class SearchProductTextAdapter(var context: Context, dataList: ArrayList<ProductSearchBean.ResultBean>) :
        BaseQuickAdapter<ProductSearchBean.ResultBean, BaseViewHolder>(R.layout.item_search_text, dataList) {
    override fun convert(helper: BaseViewHolder, item: ProductSearchBean.ResultBean) {
        helper.setText(R.id.UI_SearchName, item.productName)
    }
}

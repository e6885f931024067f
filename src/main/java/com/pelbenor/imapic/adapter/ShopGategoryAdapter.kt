/*
 * Binds each ShopBean.CategoryBean to a category cell, showing its parentName as the label and its
 * icon loaded as a circular image.
 */
package com.pelbenor.imapic.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.ShopBean
import com.pelbenor.imapic.tools.loadCircleImg

class ShopGategoryAdapter(var context: Context, dataList: ArrayList<ShopBean.CategoryBean>)
    : BaseQuickAdapter<ShopBean.CategoryBean, BaseViewHolder>(R.layout.item_shop_gategroy, dataList) {
    override fun convert(helper: BaseViewHolder, item: ShopBean.CategoryBean) {
        // Only the label and icon are set here; this adapter attaches no click handling of its
        // own.
        helper.setText(R.id.UI_Tag,item.parentName)
        helper.loadCircleImg(R.id.UI_img,item.icon)
    }
}

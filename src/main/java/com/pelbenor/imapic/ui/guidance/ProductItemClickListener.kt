/*
 * Opens the product details screen when a product row in the guidance's product list is tapped,
 * passing the product's id as an intent extra.
 */
package com.pelbenor.imapic.ui.guidance

import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.pelbenor.imapic.adapter.WorkDetailsProductAdapter
import com.pelbenor.imapic.bean.WorkDetailsBean
import com.pelbenor.imapic.ui.store.ProductDetailsActivity

/**
 * 指导的商品列表，点击跳转到商品详情页
 */
class ProductItemClickListener(
    private val productAdapter: WorkDetailsProductAdapter,
    private val activity: GuidanceDetailsActivity
) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        val childBean = productAdapter.dataList[position] as MultiItemEntity
        // Rows that are not product entries, and products whose Id is 0, do not navigate.
        if (childBean is WorkDetailsBean.DataBean.ProductsBean.ProductListBean.ProsBean && childBean.Id != 0) {
            val intent = Intent()
            intent.setClass(activity, ProductDetailsActivity::class.java)
            intent.putExtra("productId", childBean.Id)
            // The intent has no explicit context, so it is started through ActivityUtils rather
            // than the activity.
            ActivityUtils.startActivity(intent)
        }
    }
}

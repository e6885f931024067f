/*
 * Binds product detail entries, each showing its ItemName as the title and its Image through the
 * shared load helper. No click targets are registered per row, so only whole-item clicks reach the
 * screen.
 */
package com.pelbenor.imapic.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.MenuProductDetailBean
import com.pelbenor.imapic.tools.load

class MenuProductDetailAdapter(var context: Context, var dataList: ArrayList<MenuProductDetailBean.ListBean>) : BaseQuickAdapter<MenuProductDetailBean.ListBean, BaseViewHolder>(R.layout.item_menu_product_detail, dataList) {
    override fun convert(helper: BaseViewHolder, item: MenuProductDetailBean.ListBean) {
        helper.setText(R.id.UI_Title, item.ItemName)
                .load(R.id.UI_Cover, item.Image)
    }
}

/*
 * Binds brand tiles that show only the brand image. No text, click targets or selection state are
 * set per row, so only whole-item clicks reach the screen.
 */
package com.pelbenor.imapic.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.MenuProductBrandBean
import com.pelbenor.imapic.tools.load

class MenuProductBrandAdapter(var context: Context, var dataList: ArrayList<MenuProductBrandBean.DataBean>) : BaseQuickAdapter<MenuProductBrandBean.DataBean, BaseViewHolder>(R.layout.item_menu_product_brand, dataList) {

    override fun convert(helper: BaseViewHolder, item: MenuProductBrandBean.DataBean) {

        helper.load(R.id.UI_Cover, item.Image)
    }
}

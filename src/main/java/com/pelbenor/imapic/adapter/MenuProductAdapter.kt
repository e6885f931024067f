/*
 * Binds product menu entries with a title and one of two icons chosen by the row's selection flag,
 * so a changed flag shows only after the row is rebound.
 */
package com.pelbenor.imapic.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.MenuProductBean
import com.pelbenor.imapic.tools.load

class MenuProductAdapter(var context: Context, var dataList: ArrayList<MenuProductBean.DataBean>) :
        BaseQuickAdapter<MenuProductBean.DataBean, BaseViewHolder>(R.layout.item_menu_product, dataList) {

    override fun convert(helper: BaseViewHolder, item: MenuProductBean.DataBean) {
        helper.setText(R.id.UI_Title, item.Name)
        // Only an explicit true shows SelectIcon, and any other value falls back to Icon.
        if (item.isSelected == true) {
            helper.load(R.id.UI_Cover, item.SelectIcon)
        } else {
            helper.load(R.id.UI_Cover, item.Icon)
        }

    }
}

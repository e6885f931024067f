/*
 * Shows menu entries, each with a title and a cover that switches between the selected and
 * unselected image according to isSelected.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.MenuBoxBean
import com.pelbenor.imapic.tools.load

/**
 * 组件菜单
 *
 */
class MenuBoxAdapter(var context: Context, var dataList: ArrayList<MenuBoxBean.DataBean>) :
    BaseQuickAdapter<MenuBoxBean.DataBean, BaseViewHolder>(R.layout.item_menu_box, dataList) {
    override fun convert(helper: BaseViewHolder, item: MenuBoxBean.DataBean) {
        helper.setText(R.id.UI_Title, item.Name)
        // A change to isSelected shows on the cover only after the row is bound again.
        if (item.isSelected) {
            helper.load(R.id.UI_Cover, item.SelectImg)
        } else {
            helper.load(R.id.UI_Cover, item.UnSelectImg)
        }
    }
}

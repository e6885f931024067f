/*
 * Binds each layout entry to an item_menu_box_layout row, loading only its ImageUrl into UI_Cover;
 * this adapter sets no text and no click targets.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.MenuBoxLayoutBean
import com.pelbenor.imapic.tools.load

/**
 * 组件菜单
 *
 */
class MenuBoxLayoutAdapter(var context: Context, var dataList: ArrayList<MenuBoxLayoutBean.DataBean>):
    BaseQuickAdapter<MenuBoxLayoutBean.DataBean,BaseViewHolder>(R.layout.item_menu_box_layout,dataList) {
    override fun convert(helper: BaseViewHolder, item: MenuBoxLayoutBean.DataBean) {
        helper.load(R.id.UI_Cover,item.ImageUrl)
    }
}

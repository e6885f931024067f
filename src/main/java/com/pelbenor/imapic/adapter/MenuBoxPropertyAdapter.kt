/*
 * Binds each structure entry to the same item_menu_box_layout row that MenuBoxLayoutAdapter uses,
 * loading only its ImageUrl into UI_Cover with no text or click targets.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.MenuBoxPropertyBean
import com.pelbenor.imapic.tools.load

/**
 *
 * 户型结构列表
 *
 */
class MenuBoxPropertyAdapter(var context: Context, var dataList: ArrayList<MenuBoxPropertyBean.DataBean>):
    BaseQuickAdapter<MenuBoxPropertyBean.DataBean,BaseViewHolder>(R.layout.item_menu_box_layout,dataList) {
    override fun convert(helper: BaseViewHolder, item: MenuBoxPropertyBean.DataBean) {
        helper.load(R.id.UI_Cover,item.ImageUrl)
    }
}

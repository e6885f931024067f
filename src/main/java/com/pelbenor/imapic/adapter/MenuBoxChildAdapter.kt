/*
 * Shows submenu items with a title, a cover image and a collect icon, and forwards taps on the
 * collect icon to the adapter's child click listener.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.MenuBoxChildBean
import com.pelbenor.imapic.tools.load

/**
 * 组件子菜单
 *
 */
class MenuBoxChildAdapter(var context: Context, var dataList: ArrayList<MenuBoxChildBean.ListBean>) :
    BaseQuickAdapter<MenuBoxChildBean.ListBean, BaseViewHolder>(R.layout.item_menu_box_child, dataList) {
    override fun convert(helper: BaseViewHolder, item: MenuBoxChildBean.ListBean) {
        helper.setText(R.id.UI_Title, item.Name)
            .load(R.id.UI_Cover, item.Image)
            .load(
                R.id.UI_Collect,
                if (item.IsCollect == 0) R.drawable.product_collect_title else R.drawable.product_collect
            ).addOnClickListener(R.id.UI_Collect)
    }
}

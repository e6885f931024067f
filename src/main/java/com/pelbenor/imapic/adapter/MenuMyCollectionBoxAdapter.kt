/*
 * Binds collection-box rows: each row shows the box name and cover, and its collection icon
 * reflects the IsCollect flag. Taps on the icon are registered as child clicks, so the screen's
 * item-child listener handles them, not this adapter.
 */
package com.pelbenor.imapic.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.MenuMyCollectionBoxBean
import com.pelbenor.imapic.tools.load

class MenuMyCollectionBoxAdapter(var context: Context, var dataList: ArrayList<MenuMyCollectionBoxBean.ListBean>) :
        BaseQuickAdapter<MenuMyCollectionBoxBean.ListBean, BaseViewHolder>(R.layout.item_menu_my_collection_box, dataList) {
    override fun convert(helper: BaseViewHolder, item: MenuMyCollectionBoxBean.ListBean) {
        helper.setText(R.id.UI_Name, item.Name)
                .load(R.id.UI_Cover, item.Image)
                .addOnClickListener(R.id.UI_Collection)

        // Zero picks product_collect_title, and any other value picks product_collect.
        if (item.IsCollect == 0) {
            helper.load(R.id.UI_Collection, R.drawable.product_collect_title)
        } else {
            helper.load(R.id.UI_Collection, R.drawable.product_collect)
        }
    }
}

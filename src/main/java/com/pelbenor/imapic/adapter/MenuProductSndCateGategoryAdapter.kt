/*
 * Binds second-level category names into a CheckedTextView per row, fetched with getView rather
 * than setText so the view is used as a CheckedTextView.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.widget.CheckedTextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.MenuProductSndGategoryBean

class MenuProductSndCateGategoryAdapter(var context: Context, var dataList: ArrayList<MenuProductSndGategoryBean.DataBean>) :
        BaseQuickAdapter<MenuProductSndGategoryBean.DataBean, BaseViewHolder>
        (R.layout.item_menu_product_snd_category, dataList) {
    override fun convert(helper: BaseViewHolder, item: MenuProductSndGategoryBean.DataBean) {

        // Only the text is set here, and this adapter does not change the view's checked state.
        val view = helper.getView<CheckedTextView>(R.id.UI_Name)
        view.text = item.Name
    }
}

/*
 * Fills each row of the address manager from one address and registers three child views for
 * clicks: the default area, the edit button and the delete button. A tap on any of them reaches
 * the adapter's child click listener with that view's id. The row's isDefault flag decides both
 * the marker image and the label, so the default row reads 默认地址 and every other row offers 设为默认.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.AddressDefaultBean

/** The addresses of AddressManagerActivity: each row sets the default, edits or deletes it (child clicks). */
class AddressManagerAdapter(var context: Context, var dataList: ArrayList<AddressDefaultBean.ResultBean>) :
    BaseQuickAdapter<AddressDefaultBean.ResultBean, BaseViewHolder>(R.layout.item_address_manager, dataList) {
    override fun convert(helper: BaseViewHolder, item: AddressDefaultBean.ResultBean) {
        // The image and the label both test the same isDefault value, so they always agree on
        // which row is the default; changing the default means updating the flags and rebinding
        // the rows.
        helper.setText(R.id.UI_Consignee, item.consignee)
            .setText(R.id.UI_Mobile, item.mobile)
            .setText(R.id.UI_AddressDetail, "${item.provinceName} ${item.cityName} ${item.districtName} ${item.addressDetail}")
            .setText(R.id.UI_TagName, item.tagName)
            .setImageResource(R.id.UI_SelectTag, if (item.isDefault) R.drawable.address_select_tag else R.drawable.shopping_cart_s)
            .setText(R.id.UI_SelectText, if (item.isDefault) "默认地址" else "设为默认")
            .addOnClickListener(R.id.UI_selectDefaultLayout)
            .addOnClickListener(R.id.UI_EditDelete)
            .addOnClickListener(R.id.UI_AddressDelete)
    }
}

/*
 * Fills each row of the address list from one address: consignee, phone, tag, and a region line
 * built from four parts. The marker shows only on the default address, and the edit button is
 * registered as a child click, so tapping it reaches the screen's child click listener with that
 * button's id instead of counting as a row tap.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.AddressDefaultBean

/** The addresses of AddressListActivity: a row picks the address, its edit button opens it (child click). */
class AddressListAdapter(var context: Context, var dataList: ArrayList<AddressDefaultBean.ResultBean>) :
    BaseQuickAdapter<AddressDefaultBean.ResultBean, BaseViewHolder>(R.layout.item_address_list, dataList) {
    override fun convert(helper: BaseViewHolder, item: AddressDefaultBean.ResultBean) {
        // The region line joins province, city, district and detail with single spaces; a null
        // part prints as the text "null", because that is how a Kotlin string template renders
        // null.
        helper.setText(R.id.UI_Consignee, item.consignee)
            .setText(R.id.UI_Mobile, item.mobile)
            .setText(R.id.UI_AddressDetail, "${item.provinceName} ${item.cityName} ${item.districtName} ${item.addressDetail}")
            .setText(R.id.UI_TagName, item.tagName)
            .setGone(R.id.UI_SelectTag, item.isDefault)
            .addOnClickListener(R.id.UI_AddressEdit)
    }
}

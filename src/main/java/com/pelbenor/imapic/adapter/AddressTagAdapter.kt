/*
 * Shows each address tag's name and copies its isSelect flag onto the tag view's selected state.
 * Drawables that react to the selected state can then mark the chosen tag. To change the choice,
 * update isSelect and refresh the rows.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.AddressTagBean

/** The address tags of AddressEditActivity (家, 公司 ...); the selected one is marked. */
class AddressTagAdapter(var context: Context, var dataList: ArrayList<AddressTagBean.ResultBean>) :
    BaseQuickAdapter<AddressTagBean.ResultBean, BaseViewHolder>(R.layout.item_address_tag, dataList) {
    override fun convert(helper: BaseViewHolder, item: AddressTagBean.ResultBean) {
        helper.setText(R.id.UI_AddressTag, item.tagName)
        // This is set on every bind, false included, because a recycled view would otherwise keep
        // the selection of the row it showed before.
        helper.getView<android.view.View>(R.id.UI_AddressTag).isSelected = item.isSelect
    }
}

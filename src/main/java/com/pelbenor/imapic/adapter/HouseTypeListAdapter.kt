/*
 * Fills item_house_type_list_item for each house type with a cover photo, the type name, the
 * community name and the street address.
 */
package com.pelbenor.imapic.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.HouseTypeBean
import com.pelbenor.imapic.tools.load

class HouseTypeListAdapter(context: Context, dataList: ArrayList<HouseTypeBean.DataBean>) :
    BaseQuickAdapter<HouseTypeBean.DataBean, BaseViewHolder>(
        R.layout.item_house_type_list_item,
        dataList
    ) {

    var context = context

    override fun convert(helper: BaseViewHolder, item: HouseTypeBean.DataBean) {
        // The load extension returns the helper, so the setText calls can chain after the cover
        // image starts loading.
        helper.load(R.id.UI_Cover, item.HousePhotot).setText(R.id.UI_HouseType, item.HouseTypeName)
            .setText(R.id.UI_HouseAddress, item.CommunityName)
            .setText(R.id.UI_HouseAddressSub, item.Address)
    }
}

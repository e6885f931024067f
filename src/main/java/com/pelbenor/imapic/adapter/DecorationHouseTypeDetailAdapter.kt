/*
 * Shows house-type rows: an image from imgUrl set through the load helper on the holder, then
 * three text fields.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.DecorationHouseTypeDetailBean
import com.pelbenor.imapic.tools.load

class DecorationHouseTypeDetailAdapter(var context: Context, dataList: ArrayList<DecorationHouseTypeDetailBean.DataBean>): BaseQuickAdapter<DecorationHouseTypeDetailBean.DataBean,BaseViewHolder>(R.layout.item_decoration_house_type_detail,dataList) {
    override fun convert(helper: BaseViewHolder, item: DecorationHouseTypeDetailBean.DataBean) {
        // UI_Name takes struct, UI_Area takes name and UI_City takes district, so change these
        // mappings by view id rather than by field name.
        helper.load(R.id.UI_HomePic,item.imgUrl)
                .setText(R.id.UI_Name,item.struct)
                .setText(R.id.UI_Area,item.name)
                .setText(R.id.UI_City,item.district)
    }
}

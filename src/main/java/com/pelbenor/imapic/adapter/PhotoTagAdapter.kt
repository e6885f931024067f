/*
 * Lists photo tags by name and darkens the text of the tag whose id equals selectId; every other
 * tag uses the lighter color.
 */
package com.pelbenor.imapic.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.PhotoLenovoTagBean

class PhotoTagAdapter(context: Context, dataList: ArrayList<PhotoLenovoTagBean.ResultBean>) : BaseQuickAdapter<PhotoLenovoTagBean.ResultBean, BaseViewHolder>(R.layout.item_photo_lenovo_tag, dataList) {

    var context: Context
    /**
     * -1 highlights no tag unless some tag has id -1; after changing it, the host must refresh the
     * list, for example with notifyDataSetChanged, for rows to recolor.
     */
    var selectId: Int = -1

    init {
        this.context = context
    }

    override fun convert(helper: BaseViewHolder, item: PhotoLenovoTagBean.ResultBean) {
        helper.setText(R.id.UI_tagName, item.tagName)

        if (item.id == selectId) {
            helper.setTextColor(R.id.UI_tagName, context.resources.getColor(R.color.text_black_1))
        } else
            helper.setTextColor(R.id.UI_tagName, context.resources.getColor(R.color.text_black_3))
    }

}

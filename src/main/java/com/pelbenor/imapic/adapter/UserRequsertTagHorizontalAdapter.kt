/*
 * Shows each string of the list as the text of a row, and the layout can be swapped through the
 * constructor.
 */
package com.pelbenor.imapic.adapter

import android.support.annotation.LayoutRes
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R

class UserRequsertTagHorizontalAdapter(dataList: ArrayList<String>, @LayoutRes layoutResId: Int = R.layout.item_requsert_tag) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, dataList) {

    /**
     * The root view of the layout must be a TextView or this cast throws, and a null item shows as
     * empty text.
     */
    override fun convert(helper: BaseViewHolder, item: String?) {
        (helper.itemView as TextView).text = item ?: ""
    }
}

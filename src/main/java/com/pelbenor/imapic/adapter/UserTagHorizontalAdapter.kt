/*
 * Fills the tv_tag text view of each row with one string, and the row layout can be replaced
 * through the constructor.
 */
package com.pelbenor.imapic.adapter

import android.support.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R

class UserTagHorizontalAdapter(dataList: ArrayList<String>, @LayoutRes var layoutResId: Int = R.layout.item_user_tag) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, dataList) {

    override fun convert(helper: BaseViewHolder, item: String?) {
        // A null entry shows the placeholder text "空" instead.
        helper.setText(R.id.tv_tag, item ?: "空")
    }
}

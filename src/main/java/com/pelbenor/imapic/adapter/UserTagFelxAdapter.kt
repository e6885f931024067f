/*
 * Binds tag chips: an entry with ID -1 is an "add" slot that shows UI_TagAdd and hides the tag
 * text, and IsSelect == 1 drives the chip's selected state.
 */
package com.pelbenor.imapic.adapter

import android.annotation.SuppressLint
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.UserTagBean.DataBean.TagsBeanX.TagsBean
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexboxLayoutManager

class UserTagFelxAdapter(var dataList: ArrayList<TagsBean>) : BaseQuickAdapter<TagsBean, BaseViewHolder>(R.layout.item_user_tag_felx, dataList) {
    @SuppressLint("WrongConstant")
    override fun convert(helper: BaseViewHolder, item: TagsBean) {
        helper.setText(R.id.UI_Tag, item.TagName)
                .setVisible(R.id.UI_Tag, item.ID != -1)
                .setVisible(R.id.UI_TagAdd, item.ID == -1)

        helper.itemView.isSelected = item.IsSelect == 1

        // Only under a FlexboxLayoutManager: each chip grows to share its line's spare width and
        // is aligned to the end of the line.
        if (helper.itemView.layoutParams is FlexboxLayoutManager.LayoutParams) {
            (helper.itemView.layoutParams as FlexboxLayoutManager.LayoutParams).apply {
                flexGrow = 1.0f
                alignSelf = AlignItems.FLEX_END
            }
        }

    }


}

/*
 * Lists tag names, each row with a close icon for edit mode.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.DesignPreferenceBean

class ColorTagAdapter(var context: Context, var dataList: ArrayList<DesignPreferenceBean.DataBean>,var isEdit:Boolean) : BaseQuickAdapter<DesignPreferenceBean.DataBean, BaseViewHolder>(R.layout.item_color_tag, dataList) {
    override fun convert(helper: BaseViewHolder, item: DesignPreferenceBean.DataBean) {
        // When isEdit is false the close icon is INVISIBLE rather than GONE, so it keeps its space
        // in both modes. Its taps reach the child click listener.
        helper.setText(R.id.UI_TagName, item.TagName)
                .setVisible(R.id.UI_CloseIcon,isEdit)
                .addOnClickListener(R.id.UI_CloseIcon)
    }
}

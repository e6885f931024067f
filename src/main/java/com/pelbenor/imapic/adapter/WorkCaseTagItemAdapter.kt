/*
 * Draws one tag as a text cell whose background reflects its IsSelect flag: yellow when selected,
 * light gray otherwise. WorkCaseTagAdapter flips the flag and refreshes.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.Work2DCaseTagBean

class WorkCaseTagItemAdapter(var context: Context, var dataList: ArrayList<Work2DCaseTagBean.TagListBean>) : BaseQuickAdapter<Work2DCaseTagBean.TagListBean, BaseViewHolder>(R.layout.item_work_case_tag_item, dataList) {
    override fun convert(helper: BaseViewHolder, item: Work2DCaseTagBean.TagListBean) {
        val UIOpItem = helper.getView<TextView>(2131296863)
        UIOpItem.text = item.TagName
        // Both branches set a color, so a recycled view never keeps the previous tag's highlight.
        if (item.IsSelect)
            UIOpItem.setBackgroundColor(Color.parseColor("#FFDE05"))
        else
            UIOpItem.setBackgroundColor(Color.parseColor("#F6F6F6"))
    }

}

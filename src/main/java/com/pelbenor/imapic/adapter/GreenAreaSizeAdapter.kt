/*
 * Lays out each area-size option as one cell of a single row, splitting the usable screen width
 * evenly across all options, and shows the size label with its checked state taken from the bean.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.GreenAreaSizeBean
import com.pelbenor.imapic.tools.dp2px

class GreenAreaSizeAdapter(
    var context: Context,
    var dataList: ArrayList<GreenAreaSizeBean.DataBean>
) :
    BaseQuickAdapter<GreenAreaSizeBean.DataBean, BaseViewHolder>(R.layout.item_green_area_size, dataList) {

    override fun convert(helper: BaseViewHolder, item: GreenAreaSizeBean.DataBean) {
        val selfLP = helper.itemView.layoutParams
        val screenWidth = ScreenUtils.getScreenWidth() - dp2px(20, helper.itemView.context) * 2
        // The usable width is the screen minus 20dp on each side, and 5dp gaps sit between
        // neighbouring cells. For example, at 3x density on a 1080px screen the usable width is
        // 960px; with 4 items, (960 - 3*15) / 4 = 228px, since integer division drops the
        // remainder.
        selfLP.width =
            (screenWidth - (dataList.size - 1) * dp2px(5, helper.itemView.context)) / dataList.size
        selfLP.height = dp2px(35, helper.itemView.context)
        helper.itemView.layoutParams = selfLP

        helper.setText(R.id.UI_GreenSize, "${item.areaSize}㎡")
        helper.setChecked(R.id.UI_GreenSize, item.isChecked)
    }
}

/*
 * Lists tower location names, and the selected entry is marked with a visible dot and a white
 * background while every other entry gets a hidden dot and a grey background.
 */
package com.pelbenor.imapic.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.TowerTagBean

class TowerLocationAdapter(dataList: ArrayList<TowerTagBean.ChildsBean>) : BaseQuickAdapter<TowerTagBean.ChildsBean, BaseViewHolder>(R.layout.item_tower_location, dataList) {
    override fun convert(helper: BaseViewHolder, item: TowerTagBean.ChildsBean) {
        val textView = helper.getView<TextView>(R.id.UI_Text)
        textView.text = item.Name

        val dot = helper.getView<ImageView>(R.id.UI_Dot)
        // INVISIBLE rather than GONE keeps the dot's space, so the text stays in the same place
        // whether or not the entry is selected.
        dot.visibility = if (item.isSelect) View.VISIBLE else View.INVISIBLE

        // Both branches set a colour because recycled rows would otherwise keep the previous
        // entry's background.
        if (item.isSelect)
            helper.itemView.setBackgroundColor(Color.parseColor("#ffffff"))
        else
            helper.itemView.setBackgroundColor(Color.parseColor("#F4F3F8"))
    }
}

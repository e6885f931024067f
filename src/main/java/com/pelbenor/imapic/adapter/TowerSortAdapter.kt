/*
 * Renders sort options as rows whose text color and check icon both follow the item's IsSelect
 * flag.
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

class TowerSortAdapter(dataList: ArrayList<TowerTagBean.ItemsBean>) :
    BaseQuickAdapter<TowerTagBean.ItemsBean, BaseViewHolder>(R.layout.item_tower_sort, dataList)  {

    override fun convert(helper: BaseViewHolder, item: TowerTagBean.ItemsBean) {
        val sortName = helper.getView<TextView>(R.id.UI_name)
        // Each branch sets the color explicitly, since a recycled row would otherwise keep the
        // previous item's color.
        if (item.IsSelect){
            sortName.setTextColor(Color.parseColor("#F9DC52"))
        }else{
            sortName.setTextColor(Color.parseColor("#333333"))
        }
        sortName.text = item.ItemName
        val sortSelect = helper.getView<ImageView>(R.id.UI_select)
        // INVISIBLE rather than GONE keeps the icon's space, so the rows line up whether selected
        // or not.
        sortSelect.visibility = if (item.IsSelect) View.VISIBLE else View.INVISIBLE
    }
}

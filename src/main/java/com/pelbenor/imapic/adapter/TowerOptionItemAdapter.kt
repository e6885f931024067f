/*
 * Shows each tower option's name on a background that marks selection; the caller flips a bean's
 * IsSelect flag and refreshes the adapter to restyle its row.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.graphics.Color
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.TowerTagBean

class TowerOptionItemAdapter(var context: Context, var dataList: ArrayList<TowerTagBean.ItemsBean>) : BaseQuickAdapter<TowerTagBean.ItemsBean, BaseViewHolder>(R.layout.item_tower_option_item, dataList){

    override fun convert(helper: BaseViewHolder, item: TowerTagBean.ItemsBean) {
        val UI_name = helper.getView<TextView>(R.id.UI_name)
        UI_name.text = item.ItemName
        // Both branches set a color because a recycled row keeps the background of whatever item
        // it showed before.
        if (item.IsSelect){
            UI_name.setBackgroundColor(Color.parseColor("#FFDE05"))
        }else{
            UI_name.setBackgroundColor(Color.parseColor("#F6F6F6"))
        }
    }
}

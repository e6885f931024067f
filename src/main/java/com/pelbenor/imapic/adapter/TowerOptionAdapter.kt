/*
 * Each row is an option group that shows its name above a three-column grid of its values, with a
 * new TowerOptionItemAdapter built on every bind. A click on a value changes IsSelect in that
 * nested adapter's data and redraws the grid. When IsMultiple is true the click toggles just that
 * value. Otherwise it works as a single choice and also allows no choice.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.TowerTagBean

class TowerOptionAdapter(var context: Context, var dataList: ArrayList<TowerTagBean.ChildsBean>) : BaseQuickAdapter<TowerTagBean.ChildsBean, BaseViewHolder>(R.layout.item_tower_option, dataList) {
    override fun convert(helper: BaseViewHolder, item: TowerTagBean.ChildsBean) {

        helper.setText(R.id.UI_Text, item.Name)

        // The cast throws if Items is not an ArrayList, and because a new nested adapter is made
        // on each bind, state lives only in the item data.
        val towerOptionItemAdapter = TowerOptionItemAdapter(context, item.Items as ArrayList<TowerTagBean.ItemsBean>)
        towerOptionItemAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                if (item.IsMultiple) {
                    towerOptionItemAdapter.data[position].IsSelect = !towerOptionItemAdapter.data[position].IsSelect
                } else {
                    // single choice: toggle the clicked value, clear all others
                    towerOptionItemAdapter.data.forEachIndexed { index, itemBean ->
                        if (TextUtils.equals(towerOptionItemAdapter.dataList[index].ItemValue, towerOptionItemAdapter.data[position].ItemValue)) {
                            towerOptionItemAdapter.data[index].IsSelect = !towerOptionItemAdapter.data[index].IsSelect
                        } else
                            towerOptionItemAdapter.data[index].IsSelect = false
                    }
                }
                // The full grid is redrawn because a single choice can change many entries at
                // once.
                towerOptionItemAdapter.notifyDataSetChanged()
            }
        }
        val opItemRV = helper.getView<RecyclerView>(R.id.UI_OpItem)
        opItemRV.adapter = towerOptionItemAdapter
        // Values are laid out three per row, and the layout manager is replaced on every bind.
        opItemRV.layoutManager = GridLayoutManager(opItemRV.context, 3)
    }
}

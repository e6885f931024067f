/*
 * Renders shop sections, one row per ShopBean.LsBean, and fills each row's inner RecyclerView with
 * a nested adapter, layout manager and spacing chosen by the row's adapter position. Sections 0, 1
 * and 3 open ProductDetailsActivity with the tapped entry's ProductId parsed to an int. Section 2
 * opens Shop3DGridViewActivity, and section 4 opens ShopImageProductActivity with the entry's Id.
 * Every tap posts MainFragmentSwitchEvent(5) on RxBus before the activity starts, and rows at
 * positions above 4 get the layout but no binding.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.ShopBean
import com.pelbenor.imapic.config.MainFragmentSwitchEvent
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.ui.boxdesign.Shop3DGridViewActivity
import com.pelbenor.imapic.ui.boxdesign.ShopImageProductActivity
import com.pelbenor.imapic.ui.store.ProductDetailsActivity
import com.pelbenor.imapic.view.CommonItemDecoration

/**
 * The context field is handed to the nested adapters of sections 0, 2, 3 and 4, while section 1
 * takes its context from the row view.
 */
class ShopLSAdapter(var context: Context, dataList: ArrayList<ShopBean.LsBean>) : BaseMultiItemQuickAdapter<ShopBean.LsBean, BaseViewHolder>(dataList) {

    init {
        // Only type 0 has a layout, and convert binds only type 0, so every LsBean must report
        // item type 0 to be shown.
        addItemType(0, R.layout.item_shop_ls_list)
    }

    override fun convert(helper: BaseViewHolder, item: ShopBean.LsBean) {
        when (helper.itemViewType) {
            0-> {
                // Each section position has its own fixed layout and click target
                when (helper.adapterPosition) {
                    0->{
                        helper.setText(R.id.UI_Tv_top, item.name).setVisible(R.id.UI_Tv_top, true)
                        // The cast needs item.list to be an ArrayList at runtime; any other list
                        // type throws ClassCastException here.
                        val lsAdapter = ShopLsListAdapter(context, item.list as ArrayList<ShopBean.ListBean>)
                        lsAdapter.setOnItemClickListener { _, _, position ->
                            RxBus.get().post(MainFragmentSwitchEvent(5))
                            val intent = Intent()
                            intent.setClass(lsAdapter.context, ProductDetailsActivity::class.java)
                            // parseInt needs ProductId to be a plain decimal string, so "123"
                            // gives 123, while an empty or non-numeric value throws
                            // NumberFormatException inside the click handler.
                            intent.putExtra("productId", Integer.parseInt(item.list[position].ProductId))
                            ActivityUtils.startActivity(intent)
                        }
                        helper.itemView.findViewById<RecyclerView>(R.id.UI_RCV_Content).apply {
                            layoutManager = LinearLayoutManager(context)
                            (layoutManager as LinearLayoutManager).orientation = LinearLayoutManager.HORIZONTAL
                            adapter = lsAdapter
                            // All six spacings go through dp2px; this list layout passes 0 as the
                            // second value, where the grid in section 1 passes 10 for all six.
                            addItemDecoration(CommonItemDecoration(dp2px(10, context), dp2px(0, context), dp2px(10, context), dp2px(10, context), dp2px(10, context), dp2px(10, context)))
                        }
                    }
                    1->{
                        helper.setText(R.id.UI_Tv_top, item.name).setVisible(R.id.UI_Tv_top, true)
                        // The context comes from the row's own view here instead of the adapter's
                        // context field.
                        val gridAdapter = ShopLsGridAdapter(helper.itemView.context, item.list as ArrayList<ShopBean.ListBean>)
                        gridAdapter.setOnItemClickListener { _, _, position ->
                            RxBus.get().post(MainFragmentSwitchEvent(5))
                            val intent = Intent()
                            intent.setClass(gridAdapter.context, ProductDetailsActivity::class.java)
                            intent.putExtra("productId", Integer.parseInt(item.list[position].ProductId))
                            ActivityUtils.startActivity(intent)
                        }
                        helper.itemView.findViewById<RecyclerView>(R.id.UI_RCV_Content).apply {
                            // Two columns, so a list of 5 products fills three rows, with the last
                            // row half full.
                            layoutManager = GridLayoutManager(context, 2)
                            adapter = gridAdapter
                            addItemDecoration(CommonItemDecoration(dp2px(10, context), dp2px(10, context), dp2px(10, context), dp2px(10, context), dp2px(10, context), dp2px(10, context)))

                        }
                    }
                    2->{
                        // In BaseViewHolder, setGone with false sets the title to GONE, so this
                        // section shows no header and the title takes no space, although its text
                        // is still set.
                        helper.setText(R.id.UI_Tv_top, item.name).setGone(R.id.UI_Tv_top, false)
                        val lsSingleAdapter = ShopLsSingleAdapter(context, item.list as ArrayList<ShopBean.ListBean>)
                        // The tapped position is ignored, so every entry in this section opens the
                        // same screen with no extras.
                        lsSingleAdapter.setOnItemClickListener { _, _, _ ->
                            RxBus.get().post(MainFragmentSwitchEvent(5))
                            ActivityUtils.startActivity(Shop3DGridViewActivity::class.java)
                        }
                        helper.itemView.findViewById<RecyclerView>(R.id.UI_RCV_Content).apply {
                            // Unlike the other sections, no item decoration is added, so entries
                            // here have no extra spacing.
                            layoutManager = LinearLayoutManager(context)
                            (layoutManager as LinearLayoutManager).orientation = LinearLayoutManager.HORIZONTAL
                            adapter = lsSingleAdapter
                        }
                    }
                    3->{
                        helper.setText(R.id.UI_Tv_top, item.name).setVisible(R.id.UI_Tv_top, true)
                        val lsAdapter = ShopLsListAdapter(context, item.list as ArrayList<ShopBean.ListBean>)
                        lsAdapter.setOnItemClickListener { _, _, position ->
                            RxBus.get().post(MainFragmentSwitchEvent(5))
                            val intent = Intent()
                            intent.setClass(lsAdapter.context, ProductDetailsActivity::class.java)
                            intent.putExtra("productId", Integer.parseInt(item.list[position].ProductId))
                            ActivityUtils.startActivity(intent)
                        }
                        helper.itemView.findViewById<RecyclerView>(R.id.UI_RCV_Content).apply {
                            layoutManager = LinearLayoutManager(context)
                            (layoutManager as LinearLayoutManager).orientation = LinearLayoutManager.HORIZONTAL
                            adapter = lsAdapter
                            addItemDecoration(CommonItemDecoration(dp2px(10, context), dp2px(0, context), dp2px(10, context), dp2px(10, context), dp2px(10, context), dp2px(10, context)))
                        }
                    }
                    4->{
                        helper.setText(R.id.UI_Tv_top, item.name).setVisible(R.id.UI_Tv_top, true)
                        // Unlike sections 0 and 3, the list adapter gets false as a third
                        // constructor argument.
                        val lsAdapter = ShopLsListAdapter(context, item.list as ArrayList<ShopBean.ListBean>, false)
                        lsAdapter.setOnItemClickListener { adapter, _, position ->
                            RxBus.get().post(MainFragmentSwitchEvent(5))
                            val intent = Intent()
                            intent.setClass(lsAdapter.context, ShopImageProductActivity::class.java)
                            // The entry is read from the clicked adapter's data instead of
                            // item.list. Id is put as it is, under the same "productId" key the
                            // other sections fill with a parsed ProductId, so the extra's type
                            // follows the type of Id.
                            intent.putExtra("productId", (adapter.data[position] as ShopBean.ListBean).Id)
                            ActivityUtils.startActivity(intent)
                        }
                        helper.itemView.findViewById<RecyclerView>(R.id.UI_RCV_Content).apply {
                            layoutManager = LinearLayoutManager(context)
                            (layoutManager as LinearLayoutManager).orientation = LinearLayoutManager.HORIZONTAL
                            adapter = lsAdapter
                            addItemDecoration(CommonItemDecoration(dp2px(10, context), dp2px(0, context), dp2px(10, context), dp2px(10, context), dp2px(10, context), dp2px(10, context)))
                        }
                    }
                }
            }
        }
    }
}

/*
 * Renders the same header and line-item order list as a read-only view. The header row shows only
 * the brand name, with the status label hidden. Each line item shows its product, parameters,
 * price, quantity and optional total footer, and its action bar is removed. Item types 0 and 1
 * must match the classes the rows are cast to.
 */
package com.pelbenor.imapic.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.OrderListBean
import com.pelbenor.imapic.bean.OrderListBean.ResultBean.OrderDetialsBean
import com.pelbenor.imapic.tools.load

class OrderListByDetailAdapter(context: Context, dataList: ArrayList<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(dataList) {

    var context: Context
    var dataList: ArrayList<MultiItemEntity>

    init {
        addItemType(0, R.layout.iten_order_title)
        addItemType(1, R.layout.iten_order_content)
        this.context = context
        this.dataList = dataList
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (helper.itemViewType) {
            0 -> {
                val item = item as OrderListBean.ResultBean
                // setVisible with false makes the status INVISIBLE, so the header keeps its height
                // and the title's position.
                helper.setText(R.id.UI_OrderTitle, item.brandName)
                        .setVisible(R.id.UI_OrderState, false)
            }
            1 -> {
                val item = item as OrderDetialsBean
                if (item.pparas != null && !item.pparas.isEmpty()) {
                    var parases: CharSequence = ""
                    item.pparas.forEach {
                        // Unlike the order list, empty halves are dropped: no parentName gives
                        // "red ", no paras gives "color ", and both present give "color:red ".
                        parases = parases.toString() + when {
                            it.parentName.isNullOrEmpty() -> "${it.paras} "
                            it.paras.isNullOrEmpty() -> "${it.parentName} "
                            else -> "${it.parentName}:${it.paras} "
                        }
                    }
                    helper.setVisible(R.id.UI_ProductParases, true)
                            .setText(R.id.UI_ProductParases, parases)
                } else {
                    helper.setVisible(R.id.UI_ProductParases, false)
                }
                val price = String.format("%.2f",item.parentPrice)
                // Hiding UI_OrderBottomLayout removes the action buttons, so this adapter
                // registers no child clicks.
                helper.setText(R.id.UI_OrderCartProductName, item.productName)
                        .setText(R.id.UI_OrderCartProductPrice, "￥${item.amount}")
                        .setText(R.id.UI_OrderCartProductNumber, "×${item.quantity}")
                        .setGone(R.id.UI_TotalLayout, item.isTotal)
                        .setText(R.id.UI_TotalSum, "￥$price")
                        .setText(R.id.UI_TotalCountName, "共${item.totalCount}件商品")
                        .setGone(R.id.UI_OrderBottomLayout, false)
                load(helper, R.id.UI_OrderProductImg, item.productImg)
            }
        }
    }

}

/*
 * Binds a mixed list of order headers and order line items to two row layouts. View type 0 rows
 * are cast to OrderListBean.ResultBean and show the brand name with a status label. View type 1
 * rows are cast to OrderDetialsBean and show product details, an optional total footer and two
 * action buttons. Each entity's item type must match the class it is cast to, or convert throws
 * ClassCastException. Button taps are registered as child clicks, so the host reacts through the
 * adapter's child-click listener.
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

class OrderListAdapter(context: Context, dataList: ArrayList<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(dataList) {

    var context: Context
    var dataList: ArrayList<MultiItemEntity>

    init {
        // Types 0 and 1 must equal the itemType each entity returns; the same numbers pick the
        // branches in convert.
        addItemType(0, R.layout.iten_order_title)
        addItemType(1, R.layout.iten_order_content)
        this.context = context
        this.dataList = dataList
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (helper.itemViewType) {
            0 -> {
                val item = item as OrderListBean.ResultBean
                helper.setText(R.id.UI_OrderTitle, item.brandName)
                        .setText(R.id.UI_OrderState, when (item.orderStatus) {
                            1 -> "待付款"
                            2 -> "交易进行中"
                            3 -> "交易成功"
                            4 -> "交易关闭"
                            else -> "交易未知"
                        })
            }
            1 -> {
                val item = item as OrderDetialsBean
                // Joins every param into one line of "name:value " pairs, so (color, red) and
                // (size, L) give "color:red size:L " with a trailing space; with null or no params
                // the view goes INVISIBLE and keeps its space.
                if (item.pparas != null && !item.pparas.isEmpty()) {
                    var parases: CharSequence = ""
                    item.pparas.forEach{
                        parases = "$parases${it.parentName}:${it.paras} "
                    }
                    helper.setVisible(R.id.UI_ProductParases, true)
                            .setText(R.id.UI_ProductParases, parases)
                } else {
                    helper.setVisible(R.id.UI_ProductParases, false)
                }
                // parentPrice is formatted to two decimals for the total, so 12.5 shows as 12.50,
                // while amount is shown as is; String.format uses the default locale, so the
                // decimal separator can vary.
                val price = String.format("%.2f",item.parentPrice)
                // setGone with true shows the view, so the total footer appears only on rows whose
                // isTotal is set.
                helper.setText(R.id.UI_OrderCartProductName, item.productName)
                        .setText(R.id.UI_OrderCartProductPrice, "￥${item.amount}")
                        .setText(R.id.UI_OrderCartProductNumber, "×${item.quantity}")
                        .setGone(R.id.UI_TotalLayout, item.isTotal)
                        .setText(R.id.UI_TotalSum, "￥$price")
                        .setText(R.id.UI_TotalCountName, "共${item.totalCount}件商品")
                        .addOnClickListener(R.id.UI_OrderLeft)
                        .addOnClickListener(R.id.UI_OrderSubmit)
                load(helper, R.id.UI_OrderProductImg, item.productImg)
                // Buttons follow the order status: 1 shows cancel and pay, 2 only confirm receipt,
                // 3 shows delete plus evaluate only when isComment is 0, and 4 only delete.
                when (item.orderStatus) {
                    1 -> {
                        helper.setText(R.id.UI_OrderLeft, "取消订单")
                                .setGone(R.id.UI_OrderLeft, true)
                                .setText(R.id.UI_OrderSubmit, "付款")
                                .setGone(R.id.UI_OrderSubmit, true)
                    }
                    2 -> {
                        helper.setText(R.id.UI_OrderLeft, "")
                                .setGone(R.id.UI_OrderLeft, false)
                                .setText(R.id.UI_OrderSubmit, "确认收货")
                                .setGone(R.id.UI_OrderSubmit, true)
                    }
                    3 -> {
                        helper.setText(R.id.UI_OrderLeft, "删除订单")
                                .setGone(R.id.UI_OrderLeft, true)
                                .setText(R.id.UI_OrderSubmit, "评价")
                                .setGone(R.id.UI_OrderSubmit, item.isComment == 0)
                    }
                    4 -> {
                        helper.setText(R.id.UI_OrderLeft, "删除订单")
                                .setGone(R.id.UI_OrderLeft, true)
                                .setText(R.id.UI_OrderSubmit, "")
                                .setGone(R.id.UI_OrderSubmit, false)
                    }
                }
            }
        }
    }

}

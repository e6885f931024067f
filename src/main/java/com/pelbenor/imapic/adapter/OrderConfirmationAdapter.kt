/*
 * Builds the order confirmation list from brand header rows (type 0) and product rows (type 1) in
 * one flat list of MultiItemEntity. Product rows show name, price, quantity, image and parameters.
 * Only rows flagged isTotal also show the total block with the summed price and item count, so
 * those totals must already be on the bean. The subtract button is registered for child clicks for
 * the host to handle.
 */
package com.pelbenor.imapic.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.ProductBean
import com.pelbenor.imapic.tools.load

class OrderConfirmationAdapter(var context: Context, var dataList: ArrayList<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(dataList) {

    /**
     * The types 0 and 1 here must equal the values the beans return as their item type.
     */
    init {
        // 0: 品牌标题  1: 商品
        addItemType(0,
            R.layout.item_order_title
        )
        addItemType(
            1,
            R.layout.item_order_product
        )
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (helper.itemViewType) {
            0 -> {
                // Type 0 items must be ResultBean; any other class throws ClassCastException.
                val title = item as ProductBean.ResultBean
                helper.setText(
                    R.id.UI_ShoppingCartTitleName,
                    title.brandName
                )
            }

            1 -> {
                // Type 1 items must be ProductsBean. setGone shows UI_TotalLayout only when
                // isTotal is true, and the total texts below are only written then.
                val product = item as ProductBean.ResultBean.ProductsBean
                // 商品名称
                helper.setText(
                    R.id.UI_ShoppingCartProductName,
                    product.productName
                )
                    .setText(
                        R.id.UI_ShoppingCartProductPrice,
                        "￥" + product.price
                    ) // 商品价格
                    .setText(
                        R.id.UI_ShoppingCartProductNumber,
                        "×" + product.number
                    ) // 商品数量
                    .setGone(
                        R.id.UI_TotalLayout,
                        product.isTotal
                    )

                // 商品图片
                helper.load(
                    R.id.UI_ShoppingCartProductImg,
                    product.productImage
                )
                    .addOnClickListener(R.id.UI_ShoppingCartProductSubtract) // 减按钮

                // 显示合计
                if (product.isTotal) {
                    // Formats the sum with two decimals in the default locale, so a totalSum of
                    // 12.5 becomes "12.50" and is shown as "￥12.50".
                    val s =
                        String.format("%.2f", product.totalSum)
                    helper.setText(R.id.UI_TotalSum, "￥$s")
                    // A totalCount of 3 gives "共3件商品".
                    helper.setText(
                        R.id.UI_TotalCountName,
                        "共" + product.totalCount + "件商品"
                    )
                }

                // 商品参数
                if (product.productParases == null || product.productParases.size == 0) {
                    // A null or empty parameter list makes the layout INVISIBLE, so it keeps its
                    // space in the row.
                    helper.setVisible(R.id.UI_productParasesLayout, false)
                } else {
                    // Each name is followed by one space, so names Red and XL give "Red XL " with
                    // a trailing space.
                    var parases = ""
                    for (p in product.productParases) {
                        parases = parases + p.name.toString() + " "
                    }
                    helper
                        .setVisible(R.id.UI_productParasesLayout, true)
                        .setText(R.id.UI_ProductParases, parases)
                }
            }
        }
    }
}

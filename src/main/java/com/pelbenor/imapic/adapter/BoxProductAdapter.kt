/*
 * Binds box products in two layouts, a left one and a right one. Each item's own item type chooses
 * the layout. Each row shows the name, the SKU name, the image and a price. When Discount is
 * positive, it shows the discounted price, a discount tag and struck-through discount text.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.graphics.Paint
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.BoxDetailsBean
import com.pelbenor.imapic.tools.load

class BoxProductAdapter(var context: Context, dataList: ArrayList<BoxDetailsBean.DataBean.ProductListBean>) : BaseMultiItemQuickAdapter<BoxDetailsBean.DataBean.ProductListBean, BaseViewHolder>(dataList) {

    /**
     * Type 0 uses the left layout and type 1 the right. An item with any other type has no layout
     * registered here.
     */
    init {
        addItemType(0, R.layout.item_left_box_product)
        addItemType(1, R.layout.item_right_box_product)
    }

    override fun convert(helper: BaseViewHolder, item: BoxDetailsBean.DataBean.ProductListBean) {
        // The discount replaces the price only when it is above zero. For example, Price 99 with
        // Discount 59 shows ￥59, while Discount 0 shows ￥99 and hides both discount views.
        helper.setText(R.id.UI_BoxProductName, item.ProductName)
                .setText(R.id.UI_BoxProductNamePrice, "￥" + if (item.Discount > 0) item.Discount  else item.Price)
                .setText(R.id.UI_BoxProductNameEN, item.SkuName)
                .setGone(R.id.UI_BoxProductNameDiscount, item.Discount > 0)
                .setGone(R.id.UI_BoxDiscountTag, item.Discount > 0)
                .setText(R.id.UI_BoxDiscountTag, "￥" + item.DiscountStr)
                .load(R.id.UI_BoxProductImage, item.Image)

        // OR-ing the flag again gives the same flags, so repeated binds do not change the result.
        var uiBoxProductNameDiscount = helper.getView<TextView>(R.id.UI_BoxProductNameDiscount)
        var paint = uiBoxProductNameDiscount.getPaint()
        // Strike-through is added to the existing paint flags, keeping the others. This runs on every bind.
        paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG

    }
}

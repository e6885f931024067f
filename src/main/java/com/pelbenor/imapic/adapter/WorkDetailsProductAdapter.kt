/*
 * Shows a work's product breakdown as one flat list mixing two row kinds. Type 0 rows are category
 * headers with a total. Type 1 rows are product details with a photo, price, quantity and collect
 * button. Each branch casts by view type, so the caller must supply ProductListBean items as type
 * 0 and ProsBean items as type 1. Taps on the collect button reach the caller through the
 * adapter's child-click listener.
 */
package com.pelbenor.imapic.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.WorkDetailsBean
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.load

class WorkDetailsProductAdapter(var dataList: ArrayList<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(dataList) {

    init {
        addItemType(0, R.layout.item_work_product_title)
        addItemType(1, R.layout.item_work_product_context)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        when (helper.itemViewType) {
            0 -> {
                item?.let {
                    (item as WorkDetailsBean.DataBean.ProductsBean.ProductListBean).run {
                        helper.setText(R.id.UI_CategoryName, CategoryName ?: "")
                                .setText(R.id.UI_CategoryAmount, "合计: ￥$CategoryAmount")
                    }
                }
            }
            1 -> {
                item?.let { item ->
                    (item as WorkDetailsBean.DataBean.ProductsBean.ProductListBean.ProsBean).run {
                        //产品明细
                        helper.setText(R.id.UI_ProductName, ProductName ?: "")
                                .setText(R.id.UI_ParaName, ParaNames ?: "")
                                .setText(R.id.UI_ProductAmount, "小计 ￥$Amount")
                                .setText(R.id.UI_ProductPrice, "￥${if (CategoryName == "建材") "$SizePrice/㎡" else Price}")
                                .setText(R.id.UI_ProductCount, " ${if (CategoryName == "建材") "${Size}㎡" else "X $Qty"}")
                        //产品图片
                        helper.load(R.id.UI_ProductPhoto, PhotoUrl)
                        //收藏按钮状态
                        helper.setVisible(R.id.UI_ProductCollect, true)
                                .setBackgroundRes(R.id.UI_ProductCollect,if (IsCollection) R.drawable.rect_stroke_gray_10 else R.drawable.rect_stroke_yellow_10)
                                .setTextColor(R.id.UI_ProductCollect,Color.parseColor(if (IsCollection) "#999999" else "#FAC451"))
                                .setText(R.id.UI_ProductCollect,if (IsCollection) "已收藏" else "收藏")
                                .setGone(R.id.UI_ProductCollect,Id != 0 )
                                .addOnClickListener(R.id.UI_ProductCollect)

                        // Collected items drop the icon, and others get the yellow icon with 3dp
                        // padding. Bounds are set from the drawable's own size because
                        // setCompoundDrawables draws nothing for a drawable without bounds.
                        // Clearing the icon in the first branch stops a recycled view from keeping
                        // it.
                        if (IsCollection){
                            helper.getView<TextView>(R.id.UI_ProductCollect)
                                    .setCompoundDrawables(null,null,null,null)
                        }else{
                            helper.getView<TextView>(R.id.UI_ProductCollect).apply {
                                val drawable = mContext.resources.getDrawable(R.drawable.icon_yellow_collection)
                                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight);
                                setCompoundDrawables(drawable, null, null, null)
                                compoundDrawablePadding = 3.dp2px(mContext)
                            }

                        }
                    }
                }
            }
        }
    }
}

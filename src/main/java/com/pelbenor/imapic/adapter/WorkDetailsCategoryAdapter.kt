/*
 * Lists product categories with alternating row backgrounds and treats the final row as a summary.
 * That row's amount and name are shown bare in gold and its index is hidden. Other rows show the
 * amount in yuan, the name with its product count, and a 1-based index.
 */
package com.pelbenor.imapic.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.WorkDetailsBean

class WorkDetailsCategoryAdapter(var dataList: ArrayList<WorkDetailsBean.DataBean.ProductsBean.ProductListBean>) : BaseQuickAdapter<WorkDetailsBean.DataBean.ProductsBean.ProductListBean, BaseViewHolder>(R.layout.item_work_details_product_category, dataList) {
    override fun convert(helper: BaseViewHolder, item: WorkDetailsBean.DataBean.ProductsBean.ProductListBean? ) {
        //交错布局
        helper.itemView.setBackgroundColor( if (helper.adapterPosition % 2 == 0) Color.parseColor("#FEF3EE") else Color.parseColor("#ffffff"))
        // Example: with 4 rows, positions 0 to 2 show text like "120元" and "Tiles (3)", while
        // position 3 shows only the raw values.
        helper.setText(R.id.UI_ProductTotalNumber, if (helper.adapterPosition != dataList.size - 1) "${item?.CategoryAmount}元" else item?.CategoryAmount)
                .setTextColor(R.id.UI_ProductTotalNumber, if (helper.adapterPosition != dataList.size - 1) Color.parseColor("#666666") else Color.parseColor("#B68945"))
                .setText(R.id.UI_ProductTotalTitle, if (helper.adapterPosition != dataList.size - 1) "${item?.CategoryName} (${item?.pros?.size}) " else item?.CategoryName)
                .setTextColor(R.id.UI_ProductTotalTitle, if (helper.adapterPosition != dataList.size - 1) Color.parseColor("#666666")  else Color.parseColor("#B68945"))
                .setText(R.id.UI_ProductIndex, "${helper.adapterPosition + 1}")
                .setGone(R.id.UI_ProductIndex,helper.adapterPosition != dataList.size-1)


    }
}

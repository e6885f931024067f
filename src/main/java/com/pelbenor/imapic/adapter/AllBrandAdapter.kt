/*
 * Lists brands under letter headers: a row shows its initial only when it is the first brand with
 * that initial. The headers group correctly only if dataList is already sorted by index. The
 * checkbox is registered as a child click, so the screen receives the tap and can flip isSelect.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.ProductFiltrateBean

/** Every brand of SearchProductActivity's filter, sorted by initial; a row's initial shows where a new letter starts. */
class AllBrandAdapter(var context: Context, var dataList: ArrayList<ProductFiltrateBean.ResultBean.BrandsBean>) :
    BaseQuickAdapter<ProductFiltrateBean.ResultBean.BrandsBean, BaseViewHolder>(R.layout.item_all_brand, dataList) {
    override fun convert(helper: BaseViewHolder, item: ProductFiltrateBean.ResultBean.BrandsBean) {
        // adapterPosition counts header views too, so subtracting headerLayoutCount gives the
        // index into dataList. With one header, for example, the third brand has adapterPosition 3
        // and position 2.
        val position = helper.adapterPosition - headerLayoutCount
        // The initial shows at position 0, or where the brand before this one has a different
        // index. For indexes A, A, B it shows on rows 0 and 2 and is gone on row 1.
        helper.setText(R.id.UI_AllBrandsIndex, item.index)
            .setGone(R.id.UI_AllBrandsIndex, position == 0 || dataList[position - 1].index != item.index)
            .setText(R.id.UI_AllBrandsName, item.brandName)
            .setChecked(R.id.UI_AllBrandsIsCheck, item.isSelect)
            .addOnClickListener(R.id.UI_AllBrandsIsCheck)
    }
}

/*
 * Renders product filter chips whose label and selected state come from one of several bean types.
 * The type given at construction picks the bean: 0 is brands, 1 is styles, and 2 and 3 are product
 * categories. The list is typed as BaseBean, so each row is cast to the class its type implies,
 * and a row of any other class throws ClassCastException.
 */
package com.pelbenor.imapic.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.BaseBean
import com.pelbenor.imapic.bean.ProductFiltrateBean

class FiltrateCardAdapter(var type:Int,var context: Context,var dataList:ArrayList<BaseBean>) :
        BaseQuickAdapter<BaseBean, BaseViewHolder>(R.layout.item_product_filtrate_card,dataList){
    override fun convert(helper: BaseViewHolder, item: BaseBean) {
        // A type outside 0 to 3 sets neither text nor selection, so a recycled row keeps the
        // values of the last item bound to it.
        when(type){
            0->{
                helper!!.setText(R.id.UI_filtrateCardName,(item!! as ProductFiltrateBean.ResultBean.BrandsBean).brandName)
                // The chip shows isSelect as it was at bind time, so changing the bean needs a
                // rebind to show.
                helper!!.itemView.isSelected = (item!! as ProductFiltrateBean.ResultBean.BrandsBean).isSelect
            }
            1->{
                helper!!.setText(R.id.UI_filtrateCardName,(item!! as ProductFiltrateBean.ResultBean.StylesBean).name)
                helper!!.itemView.isSelected = (item!! as ProductFiltrateBean.ResultBean.StylesBean).isSelect
            }
            2->{
                helper!!.setText(R.id.UI_filtrateCardName,(item!! as ProductFiltrateBean.ResultBean.PcsBean.PCatesBean).categoryName)
                helper!!.itemView.isSelected = (item!! as ProductFiltrateBean.ResultBean.PcsBean.PCatesBean).isSelect
            }
            3->{
                helper!!.setText(R.id.UI_filtrateCardName,(item!! as ProductFiltrateBean.ResultBean.PcsBean.PCatesBean).categoryName)
                helper!!.itemView.isSelected = (item!! as ProductFiltrateBean.ResultBean.PcsBean.PCatesBean).isSelect
            }

        }
    }
}

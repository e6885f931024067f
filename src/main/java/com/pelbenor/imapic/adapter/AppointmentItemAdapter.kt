/*
 * Binds one image cell of the appointment strips: it loads the image, sets the cell's label text
 * and visibility, and resizes the cell. Two constructor flags steer it: showFlag decides whether
 * the label is visible, and showHouseType decides both the label of position 0 and the cell
 * height.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.AppointmentBean
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.load

class AppointmentItemAdapter(var context: Context, var dataList: ArrayList<AppointmentBean.WroksBean>, var showFlag: Boolean = false,var showHouseType:Boolean=true) :
    BaseQuickAdapter<AppointmentBean.WroksBean, BaseViewHolder>(R.layout.item_appointment_item, dataList) {


    override fun convert(helper: BaseViewHolder, item: AppointmentBean.WroksBean) {
        helper.load(R.id.UI_Cover, item.case_image)
        val tvHuxingImage = helper.getView<TextView>(R.id.UI_ImgType)
        // INVISIBLE rather than GONE keeps the label's space in the layout.
        tvHuxingImage.visibility = if (showFlag) View.VISIBLE else View.INVISIBLE
        if (showHouseType){
            // Only adapter position 0 reads 户型图; every later position reads 意向图.
            tvHuxingImage.text = if (helper.adapterPosition == 0) "户型图" else "意向图"
            val layoutParams = helper.itemView.layoutParams as RecyclerView.LayoutParams
            layoutParams.width = dp2px(105,tvHuxingImage.context)
            layoutParams.height = dp2px(95,tvHuxingImage.context)
            helper.itemView.layoutParams = layoutParams
        }else{
            tvHuxingImage.text = "意向图"
            val layoutParams = helper.itemView.layoutParams as RecyclerView.LayoutParams
            layoutParams.width = dp2px(105,tvHuxingImage.context)
            layoutParams.height = dp2px(105,tvHuxingImage.context)
            helper.itemView.layoutParams = layoutParams
        }
    }
}

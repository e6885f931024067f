/*
 * Shows 3D cases as item_case3d rows, each with the case_image picture and a checkbox that mirrors
 * the item's isSelect flag.
 */
package com.pelbenor.imapic.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.Case3DBean
import com.pelbenor.imapic.tools.load

// 3D 页面
class Case3DAdapter(var context: Context, var dataList: ArrayList<Case3DBean.DataBean>):
        BaseQuickAdapter<Case3DBean.DataBean, BaseViewHolder>(R.layout.item_case3d, dataList){
    override fun convert(helper: BaseViewHolder, item: Case3DBean.DataBean) {
        // This method only reads isSelect into the checkbox; a tap on UI_Cb goes to the adapter's
        // item-child click callback, so the flag is not changed here.
        helper.load(R.id.UI_DesignImg, item.case_image)
                .setChecked(R.id.UI_Cb, item.isSelect)
                .addOnClickListener(R.id.UI_Cb)
    }

}

/*
 * Shows each selected space as an item_design_space_selected row, with spaceName set as text and
 * imgUrl loaded into UI_Img through the chained load extension.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.DesignSpaceSelectedBean
import com.pelbenor.imapic.tools.load

class DesignSpaceSelectedAdapter(var context:Context, var dataList:ArrayList<DesignSpaceSelectedBean.DataBean>): BaseQuickAdapter<DesignSpaceSelectedBean.DataBean, BaseViewHolder>(R.layout.item_design_space_selected,dataList) {
    override fun convert(helper: BaseViewHolder, item: DesignSpaceSelectedBean.DataBean) {
        helper.setText(R.id.UI_Name,item.spaceName).load(R.id.UI_Img,item.imgUrl)
    }

}

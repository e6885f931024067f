/*
 * Binds 3D design cases into item_design_invited_case rows: it loads each case image, labels it
 * with a 1-based number, and shows UI_TvTip only on the first row.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.DesignInvitedDetailBean
import com.pelbenor.imapic.tools.load

class DesignInvitedCaseAdapter(var context:Context, var dataList:ArrayList<DesignInvitedDetailBean.Table1SubBean>): BaseQuickAdapter<DesignInvitedDetailBean.Table1SubBean, BaseViewHolder>(R.layout.item_design_invited_case,dataList) {
    override fun convert(helper: BaseViewHolder, item: DesignInvitedDetailBean.Table1SubBean) {
        // The number comes from the holder's adapter position plus one, so position 0 reads 1 and
        // position 2 reads 3.
        helper.load(R.id.UI_DesignImg,item!!.case_image).setText(R.id.UI_Design,"3D方案"+(helper.adapterPosition+1))
        if(helper.adapterPosition==0){
            helper.getView<TextView>(R.id.UI_TvTip).visibility = View.VISIBLE
        }else{
            helper.getView<TextView>(R.id.UI_TvTip).visibility = View.GONE
        }
    }

}

/*
 * Binds each designer record to an item_designer row, with a circular avatar, name, market, job
 * and experience. One invitation button takes its label, checked state and enabled state from
 * isInvitation. Taps on that button go to the host through the adapter's child-click listener.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.widget.CheckedTextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.DesignerBean
import com.pelbenor.imapic.tools.loadCircle

class DesignerAdapter(var context: Context,
                      var dataList: ArrayList<DesignerBean.DataBean>) :
        BaseQuickAdapter<DesignerBean.DataBean, BaseViewHolder>(R.layout.item_designer, dataList) {
    override fun convert(helper: BaseViewHolder, item: DesignerBean.DataBean) {
        // An invited designer shows 设计中 and a checked button; otherwise the button reads 邀约设计.
        helper.loadCircle(R.id.UI_DesignerImg,item?.imgUrl)
                .setText(R.id.UI_DesignerName,item?.nickName)
                .setText(R.id.UI_DesignerLocation,item?.marketName)
                .setText(R.id.UI_DesignerPosition,item?.jobName)
                .setText(R.id.UI_DesignerExperience,item?.experience)
                .setText(R.id.UI_DesignerInvited,if(item!!.isInvitation) "设计中" else "邀约设计")
                .setChecked(R.id.UI_DesignerInvited,item!!.isInvitation)
                .addOnClickListener(R.id.UI_DesignerInvited)

        val designerInvitedTextView = helper!!.getView<CheckedTextView>(R.id.UI_DesignerInvited)
        // A disabled view does not fire its click listener, so an invited designer's button cannot
        // be tapped.
        designerInvitedTextView.isEnabled = !item.isInvitation
    }
}

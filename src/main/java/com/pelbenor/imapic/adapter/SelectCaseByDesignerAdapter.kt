/*
 * Binds designer cases into selectable rows showing case name, designer profile, stats, case image
 * and round avatar, with the checkbox ticked only for the case whose CaseId equals
 * selectIdAdapter.
 */
package com.pelbenor.imapic.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.SelectCaseByDesignerBean
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.tools.loadCircle

class SelectCaseByDesignerAdapter(var selectIdAdapter: Int = -1, dataList: ArrayList<SelectCaseByDesignerBean.DataBean>) :
        BaseQuickAdapter<SelectCaseByDesignerBean.DataBean, BaseViewHolder>(R.layout.item_select_case_designer, dataList) {
    override fun convert(helper: BaseViewHolder, item: SelectCaseByDesignerBean.DataBean?) {
        // A null item leaves the row showing whatever it was bound to before.
        item?.let {
            helper.setText(R.id.UI_CaseName, it.CaseName)
                    .setText(R.id.UI_name_age, it.Nickname)
                    .setImageResource(R.id.UI_sex_bg, if (it.Sex == 2) R.drawable.icon_woman_y else R.drawable.icon_man_y)
                    .setText(R.id.UI_Age, it.Age.toString())
                    .setText(R.id.UI_UserInfoText, it.CommentCount.toString() + "评论 · " + it.CollectionCount.toString() + "收藏 · " + it.ShareCount.toString() + "分享")
                    .setChecked(R.id.UI_CheckBox, it.CaseId == selectIdAdapter).addOnClickListener(R.id.UI_CheckBox).addOnClickListener(R.id.UI_CaseImage)
                    .load(R.id.UI_CaseImage, it.CaseImage).loadCircle(R.id.UI_headImg, it.FaceImage)
        }
    }
}

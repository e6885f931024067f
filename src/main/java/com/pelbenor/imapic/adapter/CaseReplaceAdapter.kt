/*
 * Shows replaceable cases as square thumbnails in three columns. The border and the UI_CaseTip
 * view are visible only when an item's isCollect is non-zero.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.CaseReplaceBean
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.load

class CaseReplaceAdapter(var context: Context, var dataList: ArrayList<CaseReplaceBean.DataBean>):
        BaseQuickAdapter<CaseReplaceBean.DataBean, BaseViewHolder>(R.layout.item_case_replace, dataList){
    override fun convert(helper: BaseViewHolder, item: CaseReplaceBean.DataBean) {
        var iCaseBorder = helper.getView<View>(R.id.UI_CaseBorder)
        var caseBorderLayoutParams = iCaseBorder.layoutParams
        // Two 18dp margins and two 12dp gaps are taken off the screen width before it is split
        // into three. For example, on a 720 px screen where these are 36 px and 24 px, each side
        // is (720 − 72 − 48) / 3 = 200 px.
        caseBorderLayoutParams.width = (ScreenUtils.getScreenWidth() - 18.dp2px(iCaseBorder.context) * 2 - 12.dp2px(iCaseBorder.context) * 2) / 3
        caseBorderLayoutParams.height = (ScreenUtils.getScreenWidth() - 18.dp2px(iCaseBorder.context) * 2 - 12.dp2px(iCaseBorder.context) * 2) / 3
        iCaseBorder.layoutParams = caseBorderLayoutParams

        var iCaseImg = helper.getView<ImageView>(R.id.UI_CaseImg)
        var layoutParams = iCaseImg.layoutParams
        layoutParams.width = (ScreenUtils.getScreenWidth() - 18.dp2px(iCaseImg.context) * 2 - 12.dp2px(iCaseImg.context) * 2) / 3 - 1.dp2px(iCaseImg.context)
        // The image is 1dp smaller than its border, which gives 198 px at 2 px per dp in that
        // example, so the image sits inside the border's outline.
        layoutParams.height = (ScreenUtils.getScreenWidth() - 18.dp2px(iCaseImg.context) * 2 - 12.dp2px(iCaseImg.context) * 2) / 3 - 1.dp2px(iCaseImg.context)
        iCaseImg.layoutParams = layoutParams
        helper.load(R.id.UI_CaseImg, item.replaceImg).setVisible(R.id.UI_CaseBorder, item.isCollect != 0).setVisible(R.id.UI_CaseTip, item.isCollect != 0)
    }

}

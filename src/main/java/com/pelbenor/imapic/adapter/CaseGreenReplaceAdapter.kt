/*
 * Shows green-replacement images as square cells, three per row. Each cell's border and image
 * sizes are worked out from the screen width on every bind. The border and tip views show only for
 * items whose is_base is non-zero.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.GreenChangeBean
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.load

class CaseGreenReplaceAdapter(var context: Context, var dataList: ArrayList<GreenChangeBean.DataReplaceBean>):
        BaseQuickAdapter<GreenChangeBean.DataReplaceBean, BaseViewHolder>(R.layout.item_case_replace, dataList){
    override fun convert(helper: BaseViewHolder, item: GreenChangeBean.DataReplaceBean) {
        var iCaseBorder = helper.getView<View>(R.id.UI_CaseBorder)
        var caseBorderLayoutParams = iCaseBorder.layoutParams
        // Integer formula is (screen − 2×18dp − 2×12dp) / 3, and height equals width. For example,
        // on a 1080 px screen where 18dp is 54 px and 12dp is 36 px, the result is (1080 − 108 −
        // 72) / 3 = 300 px.
        caseBorderLayoutParams.width = (ScreenUtils.getScreenWidth() - 18.dp2px(iCaseBorder.context) * 2 - 12.dp2px(iCaseBorder.context) * 2) / 3
        caseBorderLayoutParams.height = (ScreenUtils.getScreenWidth() - 18.dp2px(iCaseBorder.context) * 2 - 12.dp2px(iCaseBorder.context) * 2) / 3
        iCaseBorder.layoutParams = caseBorderLayoutParams

        var iCaseImg = helper.getView<ImageView>(R.id.UI_CaseImg)
        var layoutParams = iCaseImg.layoutParams
        // The image is made one dp smaller than its border, so at 3 px per dp the example gives
        // 297 px.
        layoutParams.width = (ScreenUtils.getScreenWidth() - 18.dp2px(iCaseImg.context) * 2 - 12.dp2px(iCaseImg.context) * 2) / 3 - 1.dp2px(iCaseImg.context)
        layoutParams.height = (ScreenUtils.getScreenWidth() - 18.dp2px(iCaseImg.context) * 2 - 12.dp2px(iCaseImg.context) * 2) / 3 - 1.dp2px(iCaseImg.context)
        iCaseImg.layoutParams = layoutParams
        // Both visibilities are set on every bind, so a recycled row does not keep the border or
        // tip from an earlier is_base item.
        helper.load(R.id.UI_CaseImg, item.replaceImg).setVisible(R.id.UI_CaseBorder, item.is_base != 0).setVisible(R.id.UI_CaseTip, item.is_base != 0)
    }

}

/*
 * Binds each action entry as a rounded cover image. The image always fills the screen width minus
 * 26dp, and its height keeps the bean's height-to-width ratio.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.widget.ImageView
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.GreenActionBean
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.loadRound

class GreenLandActionAdapter(var context: Context, dataList: ArrayList<GreenActionBean.ListBean>) :
    BaseQuickAdapter<GreenActionBean.ListBean, BaseViewHolder>(
        R.layout.item_green_land_action, dataList
    ) {

    override fun convert(helper: BaseViewHolder, item: GreenActionBean.ListBean) {

        val ivImg = helper.getView<ImageView>(R.id.UI_ImgCover)
        val imgLp = ivImg.layoutParams
        // A zero width or height in the bean falls back to a default, so the ratio below never
        // divides by zero.
        val imgWidth =
            if (item.width == 0) {
                ScreenUtils.getScreenWidth() - dp2px(26, ivImg.context)
            } else {
                item.width
            }

        val imgHeight =
            if (item.height == 0) {
                dp2px(207, ivImg.context)
            } else {
                item.height
            }


        imgLp.width = ScreenUtils.getScreenWidth() - dp2px(26, ivImg.context)
        // The 1F makes the division float, so ratios below 1 are not truncated to zero. For
        // example, a 800x600 source shown 1002px wide gets 600/800*1002 = 751px.
        imgLp.height = (imgHeight * 1F / imgWidth * imgLp.width).toInt()
        ivImg.layoutParams = imgLp

        loadRound(ivImg, item.photoLocalUrl, dp2px(4, ivImg.context))

    }
}

/*
 * Fills a two-column list of plan cases. Each cell's image gets half the screen width less 16dp
 * and a height scaled to the case image's aspect ratio, then the image URL is loaded and
 * UI_getAbout is hidden.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.widget.ImageView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.HouseTypeDetailBean
import com.pelbenor.imapic.tools.load

/**
 * 更多方案适配器
 *
 */
class LayoutPlanMoreAdapter(var context: Context, var dataList: ArrayList<HouseTypeDetailBean.ResultBean.CaseListInfosBean>) :
    BaseQuickAdapter<HouseTypeDetailBean.ResultBean.CaseListInfosBean,BaseViewHolder>(R.layout.item_insairation_photo,dataList){
    override fun convert(helper: BaseViewHolder, item: HouseTypeDetailBean.ResultBean.CaseListInfosBean) {
        val mImage = helper.getView<ImageView>(R.id.UI_photo)
        val layoutParams = mImage.layoutParams as ConstraintLayout.LayoutParams
        // On a 1080px screen at density 3, 16dp is 48px, so each cell is (1080 - 48) / 2 = 516px
        // wide.
        layoutParams.width = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(16f))/2
        // Float division avoids truncating the ratio. An 800x600 image gives 0.75 * 516 = 387px.
        // An image without a width (0) wraps its content instead.
        layoutParams.height = if (item.width > 0) ((item.height.toFloat()/item.width) * layoutParams.width).toInt() else ConstraintLayout.LayoutParams.WRAP_CONTENT
        mImage.layoutParams = layoutParams
        // Passing false to setGone removes UI_getAbout from the layout entirely.
        helper.setGone(R.id.UI_getAbout,false)
            .load(R.id.UI_photo,item.image)
    }
}

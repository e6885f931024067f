/*
 * Shows 2D design works in a two-column grid, giving each image the column width and a height
 * derived from the item's width and height before loading imgUrl.
 */
package com.pelbenor.imapic.adapter

import android.support.constraint.ConstraintLayout
import android.widget.ImageView

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.UserDesign2dWorkBean
import com.pelbenor.imapic.tools.load

class UserDesign2DWorkAdapter(dataList:ArrayList<UserDesign2dWorkBean.DataBean>) :
    BaseQuickAdapter<UserDesign2dWorkBean.DataBean, BaseViewHolder>(R.layout.item_user_design_2d_work, dataList) {


    override fun convert(helper: BaseViewHolder, item: UserDesign2dWorkBean.DataBean?) {
        item?.run {
            val UI_Image = helper.getView<ImageView>(R.id.UI_Image)
            val imageLayoutParams = UI_Image.layoutParams as ConstraintLayout.LayoutParams
            // Two columns; the height keeps the image's aspect ratio
            imageLayoutParams.width = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(16f))/2
            // Float division keeps the ratio exact, e.g. 800x1200 in a 516px column gives 1.5*516
            // = 774px; a width of zero or less skips the division and lets the view wrap its
            // content.
            imageLayoutParams.height = if (width > 0) (height.toFloat() / width * imageLayoutParams.width).toInt()
                else ConstraintLayout.LayoutParams.WRAP_CONTENT
            UI_Image.layoutParams = imageLayoutParams
            load(UI_Image, imgUrl)
        }
    }

}

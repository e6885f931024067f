/*
 * Shows recognized-style images as tiles half the screen wide, with a height that keeps each
 * image's own aspect ratio. Width and Height come from the item, and 0 counts as unknown.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.RelativeLayout

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.RecognitionStyleBean.DataBean
import com.pelbenor.imapic.tools.load

import java.util.ArrayList

/**
 * Description:<智能识别风格适配器>
 *
 */
class RecognitionStyleAdapter(var context: Context, var dataList: ArrayList<DataBean>) : BaseQuickAdapter<DataBean, BaseViewHolder>(R.layout.item_tower_product, dataList) {
    override fun convert(helper: BaseViewHolder, item: DataBean) {
        val photo = helper.getView<ImageView>(R.id.UI_photo)
        var realW: Int = item.Width
        var realH = item.Height
        // half the screen wide, height scaled by the image's ratio; missing sizes fall back to defaults
        photo.layoutParams = (photo.layoutParams as RelativeLayout.LayoutParams).also {
            it.width = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(16f)) / 2
            // A zero Width is replaced by the tile width, which makes the ratio 1 so the height
            // equals realH. A zero Height becomes 60dp, so when both are missing the tile is 60dp
            // tall.
            realW = if (realW == 0) (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(16f)) / 2 else realW
            realH = if (realH == 0) SizeUtils.dp2px(60f) else realH
            // For example, at 1080px and density 3 the tile width is (1080 − 48) / 2 = 516. An
            // 800×1200 image then gets 1200 × 516 / 800 = 774px. Multiplying before dividing keeps
            // integer precision.
            it.height = realH * it.width / realW
        }
        load(photo, item.Image)
    }
}

/*
 * Binds recognition work items into grid cells: each bound row resizes its photo view to half the
 * screen width less 16dp, sets a height from a 150dp base, and loads the item's index image into
 * it.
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
import com.pelbenor.imapic.bean.RecognitionWorkBean
import com.pelbenor.imapic.tools.load

class RecognitionWorkAdapter(
        var context: Context,
        var dataList: ArrayList<RecognitionWorkBean.DataBean>
) : BaseQuickAdapter<RecognitionWorkBean.DataBean, BaseViewHolder>(R.layout.item_tower_product,dataList){
    override fun convert(helper: BaseViewHolder, item: RecognitionWorkBean.DataBean) {
        val UI_photo = helper.getView<ImageView>(R.id.UI_photo)
        val layoutParams = UI_photo.layoutParams as  RelativeLayout.LayoutParams
        // Integer division, so for example a 1080px screen at density 3 gives (1080 - 48) / 2 =
        // 516px.
        layoutParams.width = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(16f)) / 2
        val parent_width = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(16f)) / 2
        val parent_Height = SizeUtils.dp2px(150f)
        // Because width and parent_width hold the same value, this keeps the plain 150dp height.
        layoutParams.height = parent_Height * layoutParams.width / parent_width
        UI_photo.layoutParams = layoutParams
        UI_photo.load(item.index_image)
    }

}

/*
 * Binds each install remark to a row: title and remark text fill two text views, and the image
 * view is stretched to the full screen width with a height that keeps the image's own aspect ratio
 * before the picture loads.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.widget.ImageView
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.GuidanceDetailsBean
import com.pelbenor.imapic.tools.load

class InstallRemarkAdapter(var context: Context, var dataList: ArrayList<GuidanceDetailsBean.InstallRemarkBean>) : BaseQuickAdapter<GuidanceDetailsBean.InstallRemarkBean, BaseViewHolder>(R.layout.item_install_remark, dataList) {
    override fun convert(helper: BaseViewHolder, item: GuidanceDetailsBean.InstallRemarkBean) {
        helper.setText(R.id.UI_Title, item.Title)
                .setText(R.id.UI_Content, item.Remark)
        val layoutParams = helper.getView<ImageView>(R.id.UI_Img).layoutParams
        layoutParams.width = ScreenUtils.getScreenWidth()
        // For example, a 1080 px screen and an 800×600 image give 1080 × 600 / 800 = 810 px.
        layoutParams.height = (layoutParams.width.toFloat() * item.ImageHeight / item.ImageWidth).toInt()
        helper.load(R.id.UI_Img, item.ImgUrl)
    }
}

/*
 * Binds each 2D work item to a grid cell whose image is half the screen width minus 16dp wide and
 * whose height follows the item's own aspect ratio. A default is used when the item reports no
 * size.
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
import com.pelbenor.imapic.bean.Work2DBean
import com.pelbenor.imapic.tools.load

class Work2DAdapter(var context: Context, var dataList: ArrayList<Work2DBean.DataBean>) : BaseQuickAdapter<Work2DBean.DataBean, BaseViewHolder>(R.layout.item_work_2d, dataList) {

    override fun convert(helper: BaseViewHolder, item: Work2DBean.DataBean) {
        //图片
        val UIPhoto = helper.getView<ImageView>(R.id.UI_photo)
        val params = UIPhoto.layoutParams as RelativeLayout.LayoutParams
        params.width = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(16f)) / 2
        //适配图片保持原比例，以及高度默认值
        val width = if (item.width == 0) (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(16f)) / 2 else item.width
        val height = if (item.height == 0) SizeUtils.dp2px(60f) else item.height
        // Example: a 500px cell and a 1000x800 item give 500*800/1000 = 400px. Integer division
        // truncates any fraction.
        params.height = params.width * height / width
        UIPhoto.layoutParams = params
        UIPhoto.load(item.imgUrl)
    }
}

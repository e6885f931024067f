/*
 * Binds shared photos into a two-column grid. Each image is sized from the screen width and the
 * photo's stored dimensions before it loads, then the poster's name, age, sex icon and circular
 * avatar are filled in. When showUser is false, the avatar, name and age section is hidden. The
 * UI_getAbout button appears only when both lenovo and showUser are true. Taps on that button and
 * on the avatar reach the host through the adapter's child-click listener.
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
import com.pelbenor.imapic.bean.FindPhotoBean
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.tools.loadCircle

class FindPhotoAdapter(
        var context: Context,
        var dataList: ArrayList<FindPhotoBean.ResultBean>,
        var lenovo:Boolean,var showUser:Boolean = true) :
        BaseQuickAdapter<FindPhotoBean.ResultBean, BaseViewHolder>(R.layout.item_insairation_photo, dataList) {
    override fun convert(helper: BaseViewHolder, item: FindPhotoBean.ResultBean) {
        val imageView = helper.getView<ImageView>(R.id.UI_photo)
        val layoutParams = imageView.layoutParams as ConstraintLayout.LayoutParams
        // Each cell is half the screen width after 16dp of spacing. On a 1080px screen at density
        // 3, 16dp is 48px, which gives (1080 - 48) / 2 = 516px.
        layoutParams.width = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(16f)) / 2
        // Height keeps the photo's aspect ratio. For example, an 800x1200 photo 516px wide becomes
        // 774px tall. A photo without a width (0) wraps its content instead.
        layoutParams.height = if (item.width > 0) (layoutParams.width * item.height.toFloat() / item.width).toInt() else ConstraintLayout.LayoutParams.WRAP_CONTENT
        // The size is recomputed on every bind, because a recycled holder still carries the
        // previous photo's dimensions.
        imageView.layoutParams = layoutParams
        imageView.load(item!!.photoLocalUrl)
        // Age goes through a string template because an Int passed to setText would be read as a
        // string resource ID. A sex code of 2 shows the woman icon and any other value shows the
        // man icon. A null avatar URL is passed on as an empty string.
        helper.setText(R.id.UI_UserName,item!!.createdName)
                .setText(R.id.UI_userAge,"${item!!.age}")
                .setImageResource(R.id.UI_userSex,if(item!!.sex == 2) R.drawable.icon_woman_y else R.drawable.icon_man_y)
                .addOnClickListener(R.id.UI_getAbout)
                .addOnClickListener(R.id.UI_UserFaceImage)
                .setGone(R.id.UI_UserFaceImage,showUser)
                .setGone(R.id.UI_UserName,showUser)
                .setGone(R.id.UI_AgeLayout,showUser)
                .setGone(R.id.UI_getAbout,lenovo && showUser)
                .loadCircle(R.id.UI_UserFaceImage,item.createdFaceImage ?: "")
    }
}

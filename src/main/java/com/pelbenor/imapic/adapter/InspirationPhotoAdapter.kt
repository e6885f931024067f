/*
 * Lays out inspiration photos as two-column cards, each sized to half the screen width and to the
 * photo's aspect ratio before the image loads. Each card can carry a brand logo and a creator
 * block with avatar, name, age and sex icon, which showUser hides. Taps on the about button and
 * the avatar reach the host as child clicks.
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
import com.pelbenor.imapic.bean.InspirationDetailBean
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.tools.loadCircle
import com.pelbenor.imapic.tools.loadCircleImg

/**
 * 灵感 - 图片 adapter
 */
class InspirationPhotoAdapter (var context: Context, var dataList:ArrayList<InspirationDetailBean.ResultBean.BoardPhotosBean>, var lenovo:Boolean, var showUser:Boolean=true) : BaseQuickAdapter<InspirationDetailBean.ResultBean.BoardPhotosBean, BaseViewHolder>(R.layout.item_insairation_photo,dataList){
	override fun convert(helper: BaseViewHolder, item: InspirationDetailBean.ResultBean.BoardPhotosBean) {
		val photo = helper.getView<ImageView>(R.id.UI_photo)
		// The cast assumes the image sits directly inside a ConstraintLayout in
		// item_insairation_photo.
		val params = photo.layoutParams as ConstraintLayout.LayoutParams
		// two columns, 16dp of total horizontal spacing
		params.width = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(16f))/2
		// Height keeps the photo's aspect ratio, and the float division avoids truncation. For
		// example, a 516px column and an 800x600 photo give 600/800*516 = 387. A photo without a
		// width (0) wraps its content instead.
		params.height = if (item.width > 0) (item.height.toFloat() /item.width*params.width).toInt() else ConstraintLayout.LayoutParams.WRAP_CONTENT
		// Assigning the params back makes the view use the new size.
		photo.layoutParams = params
		photo.load(item.photoLocalUrl)
		// Without a logo URL the logo view turns invisible but keeps its space.
		helper.loadCircleImg(R.id.UI_BrandLogo,item.brandLogo)
			.setVisible(R.id.UI_BrandLogo,!item.brandLogo.isNullOrEmpty())
		// A sex of 2 picks the woman icon, and any other value picks the man icon. When showUser
		// is false, the about button, avatar, name and age views are gone.
		helper.setText(R.id.UI_UserName,item.createdName)
			.setText(R.id.UI_Age,item.age.toString())
			.setImageResource(R.id.UI_Sex,if(item.sex==2){
				R.drawable.icon_woman_y
			}else {
				R.drawable.icon_man_y
			})
			.addOnClickListener(R.id.UI_getAbout)
			.addOnClickListener(R.id.UI_UserFace)
			.setGone(R.id.UI_getAbout,showUser)
			.setGone(R.id.UI_UserFace,showUser)
			.setGone(R.id.UI_UserName,showUser)
			.setGone(R.id.UI_AgeLayout,showUser)
		// A null avatar URL is passed on as an empty string.
		helper.loadCircle(R.id.UI_UserFace,item.createdFaceImage ?: "")
	}

}

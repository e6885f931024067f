/*
 * Binds box items into photo tiles: it sizes the photo to half the screen width less 16dp by a
 * fixed 130dp, loads the box image, hides the person-related views and shows the box name in the
 * age text field.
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
import com.pelbenor.imapic.bean.ProductAboutBoxBean
import com.pelbenor.imapic.tools.load

class SceneAboutAdapter(var context: Context, var dataList: ArrayList<ProductAboutBoxBean.DataBean>) :
        BaseQuickAdapter<ProductAboutBoxBean.DataBean, BaseViewHolder>(R.layout.item_insairation_photo, dataList) {

    override fun convert(helper: BaseViewHolder, item: ProductAboutBoxBean.DataBean) {

        // The cast needs the photo's parent to be a ConstraintLayout, otherwise it throws
        // ClassCastException.
        val layoutParams = helper.getView<ImageView>(R.id.UI_photo).layoutParams as ConstraintLayout.LayoutParams
        layoutParams.width = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(16f)) / 2
        layoutParams.height = SizeUtils.dp2px(130f)
        helper.getView<ImageView>(R.id.UI_photo).layoutParams = layoutParams
        // A null boxImage is passed on as an empty string, and setGone with false hides each of
        // these views.
        helper.load(R.id.UI_photo, item.boxImage?:"").setGone(R.id.UI_getAbout, false).setGone(R.id.UI_headImg, false)
                .setGone(R.id.UI_AgeLayout, false).setGone(R.id.UI_sex_bg, false).setGone(R.id.UI_name_age, false)
                .setText(R.id.UI_Age, item.boxName)
    }
}

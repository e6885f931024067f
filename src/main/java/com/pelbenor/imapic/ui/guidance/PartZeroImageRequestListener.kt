/*
 * Glide listener that fits the guidance cover image to the full screen width, using the sizes
 * given in the details data. It then resizes the surrounding page to match and attaches a click
 * listener to the image. It writes into the activity's views itself instead of leaving that to
 * Glide's target.
 */
package com.pelbenor.imapic.ui.guidance

import android.graphics.Bitmap
import android.support.constraint.ConstraintLayout
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.GuidanceDetailsBean
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.utils.BitmapUtils

/**
 * 下载指导的封面图片
 */
class PartZeroImageRequestListener(
    internal val activity: GuidanceDetailsActivity,
    internal val data: GuidanceDetailsBean.DataBean) : RequestListener<Bitmap> {
    /**
     * Returning true marks the failure as handled, so Glide does not pass it on to the target.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean) = true
    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        val lp = activity.findViewById<ImageView>(R.id.UI_Part0Image).layoutParams
        // A missing width (0) falls back to the screen width, which also prevents a divide by zero
        // below.
        val imageWidth = if (data.ImageWidth == 0) ScreenUtils.getScreenWidth() else data.ImageWidth
        val imageHeight = if (data.ImageHeight == 0) SizeUtils.dp2px(100f) else data.ImageHeight
        lp.width = ScreenUtils.getScreenWidth()
        // Keeps the image's aspect ratio with integer math: on a 1080px screen, a 750x500 image
        // gives 1080*500/750 = 720px.
        lp.height = ScreenUtils.getScreenWidth() * imageHeight / imageWidth
        activity.findViewById<ImageView>(R.id.UI_Part0Image).layoutParams = lp
        val bitmap = BitmapUtils.scaleBitmap(resource, lp.width, lp.height)
        activity.findViewById<ImageView>(R.id.UI_Part0Image).setImageBitmap(bitmap)
        val rootLP = activity.findViewById<ConstraintLayout>(R.id.UI_Page0).layoutParams
        rootLP.width = ScreenUtils.getScreenWidth()
        // The page height is the image plus the title's measured height plus 80dp, so the title
        // should already be measured by now.
        rootLP.height = lp.height + activity.findViewById<TextView>(R.id.UI_Part0Title).measuredHeight + dp2px(80, activity)
        activity.findViewById<ConstraintLayout>(R.id.UI_Page0).layoutParams = rootLP
        activity.findViewById<ImageView>(R.id.UI_Part0Image).setOnClickListener(PartZeroImageClickListener(this))
        // Returning true stops Glide from also setting the resource on the target, because the
        // scaled bitmap was already set above.
        return true
    }
}

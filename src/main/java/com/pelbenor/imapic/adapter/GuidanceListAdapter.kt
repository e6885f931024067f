/*
 * Binds each construction case to item_guidance. Chained helper calls fill the avatar, nickname,
 * date, counts, case name and collect icon. The case image is then loaded as a bitmap, and the
 * view is sized only when that bitmap arrives. The image view's tag holds the Glide target of the
 * last request, so a recycled row can cancel that request before starting its own. The tag row is
 * emptied and rebuilt on every bind, so the removal has to run before any tag is added.
 */
package com.pelbenor.imapic.adapter

import android.graphics.Bitmap
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutCompat
import android.widget.ImageView

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.GuidanceListBean
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.tools.loadCircle
import com.pelbenor.imapic.utils.BitmapUtils

/**
 *@Description:施工列表适配器
 */
class GuidanceListAdapter(context: FragmentActivity?, dataList: ArrayList<GuidanceListBean.DataBean.ListBean>) :
    BaseQuickAdapter<GuidanceListBean.DataBean.ListBean, BaseViewHolder>(R.layout.item_guidance, dataList) {
    /**
     * Nullable activity whose layoutInflater creates the tag views below.
     */
    var context = context
    override fun convert(helper: BaseViewHolder, item: GuidanceListBean.DataBean.ListBean) {
        // The nickname falls back to Nickname when NickName is null. Counts go through toString so
        // that setText treats them as text, not as a string resource id. IsCollection 0 shows
        // collect_white, and any other value shows product_collect.
        helper.loadCircle(R.id.UI_FaceImage, item.FaceImage).setText(R.id.UI_NickName, item.NickName ?: item.Nickname)
            .setText(R.id.UI_Date, item.Date)
            .setText(R.id.UI_CommentCount, item.CommentCount.toString())
            .setText(R.id.UI_CollectionCount, item.CollectionCount.toString())
            .setText(R.id.UI_ShareCount, item.ShareCount.toString())
            .setText(R.id.UI_CaseName, item.CaseName)
            .load(
                R.id.UI_RightIcon,
                if (item.IsCollection == 0) R.drawable.collect_white else R.drawable.product_collect
            )
        val UI_Image = helper.getView<ImageView>(R.id.UI_Image)
        (UI_Image.tag as? Target<*>)?.let { Glide.with(mContext).clear(it) }
        // Clearing first keeps a recycled row from showing the previous item's picture while the
        // new bitmap loads, or if the load fails.
        UI_Image.setImageDrawable(null)
        // submit() runs the request without a view target; the listener alone puts the result on
        // screen. The returned target is kept in the view's tag for the next bind to clear.
        UI_Image.tag = Glide.with(mContext).asBitmap().addListener(object : RequestListener<Bitmap> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>?,
                isFirstResource: Boolean
            ): Boolean {
                // The failure is consumed here; the view stays empty (it was cleared before the request).
                return true
            }

            // Returning true tells Glide the resource is handled here, because no target would
            // display it.
            override fun onResourceReady(
                resource: Bitmap?,
                model: Any?,
                target: Target<Bitmap>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // Size the image to the screen width, keeping the item's aspect ratio
                val lp = UI_Image.layoutParams
                var width = item.ImageWidth
                var height = item.ImageHeight
                // A zero width or height falls back to screen width minus 34dp, or to 180dp. These
                // values only set the aspect ratio.
                if (width == 0) width = ScreenUtils.getScreenWidth() - dp2px(34, mContext)
                if (height == 0) height = dp2px(180, mContext)
                // The displayed width is always screen width minus 34dp, whatever the item's own
                // width.
                lp.width = ScreenUtils.getScreenWidth() - dp2px(34, mContext)
                // Example: an 800x600 item on a 978px-wide slot gives 978*600/800 = 733px, with
                // integer division dropping the fraction.
                lp.height = lp.width * height / width
                UI_Image.layoutParams = lp
                // The bitmap is scaled to exactly the computed layout size before it is shown.
                UI_Image.setImageBitmap(
                    BitmapUtils.scaleBitmap(resource, lp.width, lp.height)
                )
                return true
            }
        }).load(item.CaseImage)
            .apply(RequestOptions().transforms(CenterCrop(), RoundedCorners(4)))
            .submit()

        //1.清空原有的标签
        helper.getView<LinearLayoutCompat>(R.id.UI_TAGLinearLayout).removeAllViews()

        // Example: "modern, warm ,loft" becomes three tags, "modern", "warm" and "loft", each
        // trimmed. Only the first six are kept, and a null CaseTags adds none.
        item.CaseTags?.split(",")?.take(6)?.forEach { textString ->

            //获取标签容器
            val linearLayout = helper.getView<LinearLayoutCompat>(R.id.UI_TAGLinearLayout)

            //获取标签元素
            val tag: AppCompatTextView = context?.layoutInflater?.inflate(
                R.layout.item_guidance_tag, null
            ) as AppCompatTextView

            //设置标签样式
            val params = LinearLayoutCompat.LayoutParams(
                SizeUtils.dp2px(45f), -1
            )
            // Each tag is 45dp wide and as tall as the row (-1 is MATCH_PARENT), with a 10dp gap
            // on its right.
            params.setMargins(0, 0, SizeUtils.dp2px(10f), 0)
            tag.layoutParams = params

            //修改标签值
            tag.text = textString.trim()
            //添加标签
            linearLayout.addView(tag)

        }


    }
}

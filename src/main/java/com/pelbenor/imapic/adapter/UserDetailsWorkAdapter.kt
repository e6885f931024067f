/*
 * Binds one user work entry into a list row: the counts, the author's avatar, the sex and collect
 * icons, and a cover image. The cover image is loaded as a bitmap with Glide's submit(), and the
 * view is resized from the image's stored size. The pending request is kept in the ImageView's
 * tag, so the next bind of a recycled row can cancel it before starting its own.
 */
package com.pelbenor.imapic.adapter

import android.graphics.Bitmap
import android.widget.ImageView
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.UserWorkBean
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.tools.loadCircle
import com.pelbenor.imapic.utils.BitmapUtils

class UserDetailsWorkAdapter(dataList: ArrayList<UserWorkBean>) : BaseQuickAdapter<UserWorkBean, BaseViewHolder>(R.layout.item_user_details_work, dataList) {
    override fun convert(helper: BaseViewHolder, item: UserWorkBean?) {
        // When item is null, the texts and icons keep whatever the recycled row showed last, but
        // the image request below still runs with a null model.
        item?.also { itemData ->
            helper.setText(R.id.UI_NickName, itemData.NickName)
                    .setText(R.id.UI_Age, itemData.Age.toString())
                    .setText(R.id.UI_Date, itemData.CreateDate)
                    .setText(R.id.UI_Title, itemData.CaseName)
                    .setText(R.id.UI_Comment, itemData.CommentCount.toString())
                    .setText(R.id.UI_Collect, itemData.CollectionCount.toString())
                    .setText(R.id.UI_Like, itemData.FabulousCount.toString())
                    .loadCircle(R.id.UI_Header, itemData.Avatar)
                    .load(R.id.UI_Sex, if (itemData.Sex == 2) R.drawable.icon_woman_y else R.drawable.icon_man_y)
                    .load(R.id.UI_Case, if (itemData.IsCollection == 0) R.drawable.product_collect_title else R.drawable.product_collect)
                    .addOnClickListener(R.id.UI_CommentLayout)
                    .addOnClickListener(R.id.UI_Case)
                    .addOnClickListener(R.id.UI_LikeLayout)
        }

        // Clearing the request left in the tag stops an earlier, slower load from writing a stale
        // bitmap into a row that now shows another item.
        val UI_WorkImg = helper.getView<ImageView>(R.id.UI_WorkImg)
        (UI_WorkImg.getTag(R.id.UI_WorkImg) as? FutureTarget<*>)?.also {
            UI_WorkImg.setImageDrawable(null)
            Glide.with(mContext).clear(it)
        }
        val workTarget = Glide.with(mContext)
                .asBitmap()
                .addListener(object :RequestListener<Bitmap>{
                    // Returning true consumes the failure, so the view keeps whatever it holds.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean = true

                    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        // 进行Image尺寸重新设置
                        item?.also {
                            UI_WorkImg.apply {
                                layoutParams = layoutParams.apply {
                                    // A stored size of 0 falls back to the full row width by
                                    // 180dp, so the aspect-ratio division at the height line never
                                    // divides by a zero width.
                                    val resImageWidth = if (it.ImageWidth != 0) it.ImageWidth else ScreenUtils.getScreenWidth() - 40.dp2px(mContext)
                                    val resImageHeight = if (it.ImageHeight != 0) it.ImageHeight else 180.dp2px(mContext)

                                    // 再根据总宽度计算相应的高度
                                    width = (ScreenUtils.getScreenWidth() - 40.dp2px(mContext))
                                    // Height keeps the source aspect ratio with integer
                                    // truncation: if the width comes to 960 and the image is 800
                                    // by 600, height is 960 * 600 / 800 = 720.
                                    height = width * resImageHeight / resImageWidth
                                }
                            }

                            // The bitmap is scaled to the computed layout size before display,
                            // instead of relying on the view to scale it.
                            val bitmap = BitmapUtils.scaleBitmap(resource, UI_WorkImg.layoutParams.width, UI_WorkImg.layoutParams.height)
                            UI_WorkImg.setImageBitmap(bitmap)
                        }

                        // Returning true marks the result as handled, because the bitmap has
                        // already been put into the view here.
                        return true
                    }

                })
                .load(item?.Image)
                .submit()
        // The tag key is the view's own id, and the cancel step at the next bind reads the tag
        // under that same key.
        UI_WorkImg.setTag(R.id.UI_WorkImg, workTarget)
    }
}

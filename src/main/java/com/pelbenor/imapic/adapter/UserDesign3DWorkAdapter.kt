/*
 * Shows a user's 3D works as cards whose image is fetched as a bitmap with Glide and sized to the
 * list width. convert fills the text and icons, cancels any request still stored in the recycled
 * image view's tag, blanks the view, then starts a new request. Its listener sets the layout size
 * from the item's width and height and displays a scaled copy, so the tag is the only state
 * carried between binds of one view.
 */
package com.pelbenor.imapic.adapter

import android.graphics.Bitmap
import android.widget.ImageView

import com.blankj.utilcode.util.ScreenUtils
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
import com.pelbenor.imapic.bean.UserDesign3dWorkBean
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.utils.BitmapUtils

class UserDesign3DWorkAdapter(dataList:ArrayList<UserDesign3dWorkBean.DataBean>) : BaseQuickAdapter<UserDesign3dWorkBean.DataBean, BaseViewHolder>(R.layout.item_user_design_3d_work, dataList)  {


    override fun convert(helper: BaseViewHolder, item: UserDesign3dWorkBean.DataBean?) {
        item?.run {
            helper.apply {
                // Counts go through toString since an Int passed to setText is taken as a string
                // resource; IsCollection of 0 picks product_collect_title, anything else
                // product_collect.
                setText(R.id.UI_Title, Description)
                    .setText(R.id.UI_CollectionCount, collectioncount.toString())
                    .setText(R.id.UI_Commentcount, commentcount.toString())
                    .setText(R.id.UI_Fabulouscount, fabulouscount.toString())
                    .load(R.id.UI_Collection,  if (IsCollection == 0) R.drawable.product_collect_title else R.drawable.product_collect)
                    .addOnClickListener(R.id.UI_More)
                    .addOnClickListener(R.id.UI_Collection)
                    .addOnClickListener(R.id.UI_Fabulous)

                val UI_Image = helper.getView<ImageView>(R.id.UI_Image)
                (UI_Image.tag as? Target<*>)?.let { Glide.with(mContext).clear(it) }
                // Blanks the view so the earlier item's bitmap is not shown while the new one
                // loads.
                UI_Image.setImageDrawable(null)

                // The Target returned by submit is stored in the tag so the next bind of this view
                // can clear it.
                UI_Image.tag = Glide.with(mContext)
                    .asBitmap()
                    .addListener(object : RequestListener<Bitmap>{
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Bitmap>?,
                            isFirstResource: Boolean
                        ): Boolean {

                            // Returning true marks the failure handled; the view stays empty (it
                            // was cleared before the request).
                            return true
                        }

                        override fun onResourceReady(
                            resource: Bitmap?,
                            model: Any?,
                            target: Target<Bitmap>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            item?.let {
                                // Full width minus margins; the height keeps the image's aspect ratio
                                val lp = UI_Image.layoutParams
                                var width = item.width
                                var height = item.height
                                // Missing sizes fall back to the layout width and 180dp, so a zero
                                // width never reaches the division.
                                if (width == 0){
                                    width = ScreenUtils.getScreenWidth() - dp2px(20, mContext)
                                }
                                if (height == 0){
                                    height = dp2px(180, mContext)
                                }

                                lp.width = ScreenUtils.getScreenWidth() - dp2px(20, mContext)
                                // Multiplies before dividing to keep integer precision; e.g. a
                                // 1080px screen with 20dp = 60px gives lp.width 1020, and a
                                // 2000x1000 item gives 1020*1000/2000 = 510px.
                                lp.height = lp.width * height / width
                                UI_Image.layoutParams = lp

                                // The bitmap arrives already center-cropped with 4px rounded
                                // corners by the request options, and is scaled to the computed
                                // box before display.
                                val bitmap =
                                    BitmapUtils.scaleBitmap(resource, lp.width, lp.height)
                                UI_Image.setImageBitmap(bitmap)
                            }
                            // Returning true means the target is not handed the resource; the view
                            // is filled only by this listener.
                            return true
                        }

                    })
                    .load(item.imgUrl)
                    .apply(RequestOptions().transforms(CenterCrop(), RoundedCorners(4)))
                    .submit()
            }
        }
    }
}

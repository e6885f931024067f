/*
 * Binds a case card. It sets the title and a rounded cover image whose height keeps the source
 * height-to-width ratio at near full-screen width. It also rebuilds a horizontal row of tag labels
 * from the comma-separated CaseTags string each time a row is bound.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.GreenLandBean
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.loadRound

class GreenLandAdapter(var context: Context, dataList: ArrayList<GreenLandBean.ListBean>) :
    BaseQuickAdapter<GreenLandBean.ListBean, BaseViewHolder>(
        R.layout.item_green_land, dataList
    ) {

    override fun convert(helper: BaseViewHolder, item: GreenLandBean.ListBean) {

        helper.setText(R.id.UI_TvTitle, item.CaseDescription)


        val ivImg = helper.getView<ImageView>(R.id.UI_ImgCover)
        val imgLp = ivImg.layoutParams
        // A zero Width or Height falls back to a default, which keeps the ratio below finite.
        val imgWidth =
            if (item.Width == 0) {
                ScreenUtils.getScreenWidth() - dp2px(26, ivImg.context)
            } else {
                item.Width
            }

        val imgHeight =
            if (item.Height == 0) {
                dp2px(207, ivImg.context)
            } else {
                item.Height
            }


        imgLp.width = ScreenUtils.getScreenWidth() - dp2px(26, ivImg.context)
        // Float division scales the source ratio to the displayed width. For example, a 1000x500
        // source shown 1002px wide gets 501px.
        imgLp.height = (imgHeight * 1F / imgWidth * imgLp.width).toInt()
        ivImg.layoutParams = imgLp

        loadRound(ivImg, item.CaseImage, dp2px(4, ivImg.context))


        val tvTags = helper.getView<LinearLayout>(R.id.UI_TagLayout)


        // Rows are recycled, so tags from the previously bound item must go before new ones are
        // added, or they would pile up.
        if (tvTags.childCount > 0) {
            tvTags.removeAllViews()
        }


        // A null CaseTags adds no tags. Empty pieces from repeated, leading or trailing commas are
        // skipped, but they still count in index. So with ",a" the tag "a" sits at index 1 and
        // gets the left margin.
        item.CaseTags?.split(",")?.forEachIndexed { index, caseTags ->

            if (caseTags.isNotEmpty()) {
                val tv = TextView(ivImg.context)
                // applyDimension with COMPLEX_UNIT_PX returns 12 unchanged, and the textSize
                // setter reads it as sp, so tags are 12sp.
                tv.textSize = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_PX, 12F,
                    tv.context.resources.displayMetrics
                )
                tv.setTextColor(Color.parseColor("#666666"))
                tv.text = caseTags
                tv.setPadding(
                    dp2px(9, ivImg.context),
                    dp2px(5, ivImg.context),
                    dp2px(9, ivImg.context),
                    dp2px(5, ivImg.context)
                )
                tv.gravity = Gravity.CENTER
                tv.background = tv.resources.getDrawable(R.drawable.shape_rect_white_3)

                val lp = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                lp.setMargins(dp2px(5, ivImg.context), dp2px(0, ivImg.context), dp2px(0, ivImg.context), dp2px(0, ivImg.context))

                // Only the first tag keeps its default params, so it sits flush at the start while
                // later tags get a 5dp left gap.
                if (index != 0) {
                    tv.layoutParams = lp
                }

                helper.getView<LinearLayout>(R.id.UI_TagLayout).addView(tv)
            }

        }



    }
}

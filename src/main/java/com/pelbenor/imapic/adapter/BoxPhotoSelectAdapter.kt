/*
 * Binds a date-sectioned photo grid where each photo shows its own selection state. spanCount sets
 * both the header text suffix and the size of each photo row. Each non-header item's t must be a
 * PicsBean, because every bind casts it. The span count can be changed later, but that does not
 * rebind the rows.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import com.blankj.utilcode.util.SizeUtils.dp2px
import com.blankj.utilcode.util.StringUtils.isTrimEmpty
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.HttpBoxPhotoBean
import com.pelbenor.imapic.bean.MyBoxPhoto
import com.pelbenor.imapic.tools.loadRound

class BoxPhotoSelectAdapter(var context: Context, var dataList: ArrayList<MyBoxPhoto>, @set:JvmName("changeSpanCount") var spanCount: Int = 3) : BaseSectionQuickAdapter<MyBoxPhoto, BaseViewHolder>(R.layout.item_photo_box, R.layout.item_photo_box_head, dataList) {

    override fun convertHead(helper: BaseViewHolder, item: MyBoxPhoto) {

        // The header suffix depends on span count. Span 9 appends 年 and span 4 appends 月, so a
        // date of 2019 under span 9 reads 2019年. Every other count shows the date unchanged.
        val date = when (spanCount) {
            3 -> {
                item.date
            }
            9 -> {
                item.date + "年"
            }
            4 -> {
                item.date + "月"
            }
            else -> {
                item.date
            }
        }

        helper.setText(R.id.UI_HeadDate, date)
    }

    override fun convert(helper: BaseViewHolder, item: MyBoxPhoto) {
        val uiImg = helper.getView<ImageView>(R.id.UI_BoxPhotoImage)
        val rootView = helper.itemView
        var rootLayoutParams = rootView.layoutParams as RecyclerView.LayoutParams
        val imageViewlayoutParams = uiImg.layoutParams as ViewGroup.LayoutParams

        // Item size depends on the number of columns
        when (spanCount) {
            3 -> {
                // At density 3.0, the 125dp height becomes 375px and the 182dp image width becomes
                // 546px.
                rootLayoutParams.height = dp2px(125f)
                rootLayoutParams.bottomMargin = dp2px(10f)


                imageViewlayoutParams.width = dp2px(182f)

                // The clear label is visible only when ClearName is not blank. Spans 5 and 13
                // always hide it.
                helper.setGone(R.id.UI_BoxClear, !isTrimEmpty((item.t as HttpBoxPhotoBean.DataBean.PicsBean).ClearName))
                if (!isTrimEmpty((item.t as HttpBoxPhotoBean.DataBean.PicsBean).ClearName)) {
                    helper.setText(R.id.UI_BoxClear, (item.t as HttpBoxPhotoBean.DataBean.PicsBean).ClearName)
                }

            }
            5 -> {
                rootLayoutParams.height = dp2px(77f)
                rootLayoutParams.bottomMargin = dp2px(5f)
                imageViewlayoutParams.width = dp2px(112f)
                helper.setGone(R.id.UI_BoxClear, false)
            }
            13 -> {
                rootLayoutParams.height = dp2px(28f)
                rootLayoutParams.bottomMargin = dp2px(1f)
                imageViewlayoutParams.width = dp2px(42f)
                helper.setGone(R.id.UI_BoxClear, false)


            }
        }

        // The row always fills the grid cell's width, and the new params are assigned back so the
        // view lays out again.
        rootLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        rootView.layoutParams = rootLayoutParams
        uiImg.layoutParams = imageViewlayoutParams
        uiImg.loadRound((item.t as HttpBoxPhotoBean.DataBean.PicsBean).Image, 6)

        // The selection mark follows isSelect on every bind, with no mode check.
        helper.setVisible(R.id.UI_BoxPhotoSelect, (item.t as HttpBoxPhotoBean.DataBean.PicsBean).isSelect)

    }

    /** The screens switch this after construction, some by the property, some by this call. */
    fun setSpanCount(spanCount: Int) {
        this.spanCount = spanCount
    }
}

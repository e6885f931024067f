/*
 * Binds a date-sectioned photo grid. Header rows show a date, and the other rows show a rounded
 * photo sized for the current column count. spanCount picks the row height, bottom margin and
 * image width. mode decides whether a selection mark shows. Each non-header item's t must be a
 * PicsBean, since every bind casts it.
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

/**
 * The property setters are renamed changeSpanCount and changeMode on the JVM, so they do not clash
 * with the explicit setSpanCount and setMode below.
 */
class BoxPhotoAdapter(
    var context: Context,
    var dataList: ArrayList<MyBoxPhoto>,
    @set:JvmName("changeSpanCount") var spanCount: Int = 3,
    @set:JvmName("changeMode") var mode: Int,
    var isHeadWhite: Boolean = false
) : BaseSectionQuickAdapter<MyBoxPhoto, BaseViewHolder>(
        R.layout.item_photo_box,
        R.layout.item_photo_box_head,
        dataList
) {

    /**
     * Header rows get only the item's date text and no sizing.
     */
    override fun convertHead(helper: BaseViewHolder, item: MyBoxPhoto) {
        helper.setText(R.id.UI_HeadDate, item.date)
    }

    override fun convert(helper: BaseViewHolder, item: MyBoxPhoto) {
        val uiImg = helper.getView<ImageView>(R.id.UI_BoxPhotoImage)
        val rootView = helper.itemView
        var rootLayoutParams = rootView.layoutParams as RecyclerView.LayoutParams
        val imageViewlayoutParams = uiImg.layoutParams as ViewGroup.LayoutParams

        // Item size depends on the number of columns
        when (spanCount) {
            // dp2px scales by screen density. At density 2.0, the 62dp row becomes 124px and the
            // 110dp image becomes 220px.
            3 -> {
                rootLayoutParams.height = dp2px(62f)
                rootLayoutParams.bottomMargin = dp2px(10f)
                imageViewlayoutParams.width = dp2px(110f)

                // The clear label shows only when ClearName has non-blank text, and the text is
                // then copied in. Spans 4 and 9 always hide it.
                helper.setGone(R.id.UI_BoxClear, !isTrimEmpty((item.t as HttpBoxPhotoBean.DataBean.PicsBean).ClearName))
                if (!isTrimEmpty((item.t as HttpBoxPhotoBean.DataBean.PicsBean).ClearName)) {
                    helper.setText(R.id.UI_BoxClear, (item.t as HttpBoxPhotoBean.DataBean.PicsBean).ClearName)
                }

            }
            4 -> {
                rootLayoutParams.height = dp2px(46f)
                rootLayoutParams.bottomMargin = dp2px(5f)
                imageViewlayoutParams.width = dp2px(82f)
                helper.setGone(R.id.UI_BoxClear, false)
            }
            9 -> {
                rootLayoutParams.height = dp2px(21f)
                rootLayoutParams.bottomMargin = dp2px(1f)
                imageViewlayoutParams.width = dp2px(38f)
                helper.setGone(R.id.UI_BoxClear, false)

            }
        }

        // For span counts other than 3, 4 and 9, the height, margin and width keep whatever values
        // the recycled view already had. Only the width is forced here.
        rootLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        rootView.layoutParams = rootLayoutParams
        uiImg.layoutParams = imageViewlayoutParams
        uiImg.loadRound((item.t as HttpBoxPhotoBean.DataBean.PicsBean).Image, 6)
        // Mode 0 always hides the mark. Mode 1 shows it only for photos whose isSelect is true.
        // Other modes leave the previous visibility.
        when (mode) {
            0 -> {
                helper.setVisible(R.id.UI_BoxPhotoSelect, false)
            }
            1 -> {
                helper.setVisible(R.id.UI_BoxPhotoSelect, (item.t as HttpBoxPhotoBean.DataBean.PicsBean).isSelect)
            }

        }

    }

    /** The screens switch this after construction, some by the property, some by this call. */
    fun setMode(mode: Int) {
        this.mode = mode
    }
    /**
     * Neither setter refreshes rows. A new value takes effect only when rows are bound again.
     */
    fun setSpanCount(spanCount: Int) {
        this.spanCount = spanCount
    }
}

/*
 * Binds a sectioned photo grid. Header rows show each group's date, and photo rows show a rounded
 * image, an optional clear-name label and a selection mark, all taken from the PicsBean held in
 * item.t. The spanCount field drives both kinds of row: convertHead picks the date suffix from it,
 * and convert picks the row height, bottom margin and image width from it. Both read spanCount at
 * bind time, so rows already on screen keep their old look until they are bound again.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.HttpBoxPhotoBean
import com.pelbenor.imapic.bean.MyBoxPhoto
import com.pelbenor.imapic.tools.loadRound

/**
 * 照片组件
 *
 */
class LandscapeBoxPhotoSelectAdapter(
    var context: Context,
    var dataList: ArrayList<MyBoxPhoto>,
    var spanCount: Int = 3
) : BaseSectionQuickAdapter<MyBoxPhoto, BaseViewHolder>(
    R.layout.item_photo_box,
    R.layout.item_photo_box_head,
    dataList
) {
    /**
     * A count of 4 appends 月 and a count of 9 appends 年, so a date of 6 at count 4 reads 6月; a
     * count of 3, or any other count, shows the date unchanged.
     */
    override fun convertHead(helper: BaseViewHolder, item: MyBoxPhoto) {
        helper.setText(R.id.UI_HeadDate, when (spanCount) {
            3 -> {
                item.date
            }
            4 -> {
                "${item.date}月"
            }
            9 -> {
                "${item.date}年"
            }
            else -> {
                item.date
            }
        })
    }

    /**
     * Every photo item must hold a PicsBean in t, because each cast below fails otherwise.
     */
    override fun convert(helper: BaseViewHolder, item: MyBoxPhoto) {
        val mImage = helper.getView<ImageView>(R.id.UI_BoxPhotoImage)
        val layoutParams = helper.itemView.layoutParams  as RecyclerView.LayoutParams
        val mImageParams = mImage.layoutParams as ViewGroup.LayoutParams
        // Only counts 3, 13 and 5 set sizes; any other count leaves the params that the recycled
        // view already carried.
        when(spanCount){
            3->{
                layoutParams.height = SizeUtils.dp2px(125f)
                layoutParams.bottomMargin = SizeUtils.dp2px(10f)
                mImageParams.width = SizeUtils.dp2px(182f)
                // setGone shows the label only when ClearName has non-whitespace text, and counts
                // 13 and 5 always hide it.
                helper.setGone(
                    R.id.UI_BoxClear,
                    !StringUtils.isTrimEmpty((item.t as HttpBoxPhotoBean.DataBean.PicsBean).ClearName)
                )
                if (!StringUtils.isTrimEmpty((item.t as HttpBoxPhotoBean.DataBean.PicsBean).ClearName)){
                        helper.setText(R.id.UI_BoxClear,(item.t as HttpBoxPhotoBean.DataBean.PicsBean).ClearName)
                }
            }
            13->{
                layoutParams.height = SizeUtils.dp2px(28f)
                layoutParams.bottomMargin = SizeUtils.dp2px(1f)
                mImageParams.width = SizeUtils.dp2px(42f)
                helper.setGone(R.id.UI_BoxClear,false)
            }
            5->{
                layoutParams.height = SizeUtils.dp2px(77f)
                layoutParams.bottomMargin = SizeUtils.dp2px(5f)
                mImageParams.width = SizeUtils.dp2px(112f)
                helper.setGone(R.id.UI_BoxClear,false)
            }
        }
        layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT
        // Reassigning the params makes both views lay out again with the new sizes.
        helper.itemView.layoutParams = layoutParams
        mImage.layoutParams = mImageParams
        mImage.loadRound((item.t as HttpBoxPhotoBean.DataBean.PicsBean).Image, 6)
        // The select mark follows isSelect and becomes INVISIBLE rather than GONE, so it keeps its
        // space when hidden.
        helper.setVisible(R.id.UI_BoxPhotoSelect,(item.t as HttpBoxPhotoBean.DataBean.PicsBean).isSelect)
    }
}

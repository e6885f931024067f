/*
 * Binds one board per row. convert writes the board's name and modified date, then fills the image
 * views inside UI_CollectImagesLayout by child index from its photo list.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.BoardDetailsBean
import com.pelbenor.imapic.tools.load

class CollectPictureAdapter(var context: Context, dataList:ArrayList<BoardDetailsBean.ResultBean>):BaseQuickAdapter<BoardDetailsBean.ResultBean,BaseViewHolder>(R.layout.item_pictrue_collect,dataList) {
    override fun convert(helper: BaseViewHolder, item: BoardDetailsBean.ResultBean) {
        helper.setText(R.id.UI_Name,item.boardName)
               .setText(R.id.UI_Time,item.modifiedDate)
        // The first min(8, photo count) children of this layout must be ImageViews, because the
        // binding loop casts them without a check.
        val layout = helper.getView<ConstraintLayout>(R.id.UI_CollectImagesLayout)
        // Show at most the first 8 board photos, one per child image view
        item.boardPhotos?.take(8)
                ?.forEachIndexed { index, photo ->
                    val url = photo.photoLocalUrl
                    (layout.getChildAt(index) as ImageView).load(url)
                }
        // Empty the image views left over from a previously bound board
        val shown = item.boardPhotos?.size ?: 0
        // With 3 photos, children 3 to 7 are cleared. With 8 or more photos the range is empty,
        // and a null photo list clears all eight.
        for (i in shown until 8) (layout.getChildAt(i) as? ImageView)?.load(null)
    }
}

/*
 * Binds album rows in a grid, showing each album's name and cover image. The mode field decides
 * whether the delete button shows, and taps on that button go to the adapter's child-click
 * listener.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.BoxAlbumBean
import com.pelbenor.imapic.tools.load

/**
 * The property setter is renamed changeMode on the JVM, so it does not clash with setMode below.
 */
class BoxAlbumAdapter(var context: Context, var dataList: ArrayList<BoxAlbumBean.DataBean>, @set:JvmName("changeMode") var mode: Int) : BaseQuickAdapter<BoxAlbumBean.DataBean, BaseViewHolder>(R.layout.item_album_box, dataList) {
    override fun convert(helper: BaseViewHolder, item: BoxAlbumBean.DataBean) {
        // The delete button is visible only when mode is 1 and is gone in any other mode.
        helper.setText(R.id.UI_AlbumName, item.AlbumName)
                .setText(R.id.UI_AlbumCount,helper.layoutPosition.toString())
                .addOnClickListener(R.id.UI_Delete)
                .setGone(R.id.UI_Delete,mode == 1)
                .load(R.id.UI_AlbumImage,item.img)



    }

    /** The screens switch this after construction, some by the property, some by this call. */
    fun setMode(mode: Int) {
        this.mode = mode
    }
}

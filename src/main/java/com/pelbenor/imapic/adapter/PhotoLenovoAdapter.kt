/*
 * Shows each photo of a PhotoLenvovBean result in an item_insairation_photo2 row. It loads
 * photoLocalUrl into the UI_photo image through loadRound, passing 10 as the rounding argument.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.PhotoLenvovBean
import com.pelbenor.imapic.tools.loadRound

class PhotoLenovoAdapter(context: Context, dataList: ArrayList<PhotoLenvovBean.ResultBean.PhotosBean>): BaseQuickAdapter<PhotoLenvovBean.ResultBean.PhotosBean, BaseViewHolder>(R.layout.item_insairation_photo2,dataList) {
    var context: Context
    var dataList: ArrayList<PhotoLenvovBean.ResultBean.PhotosBean>

    init {
        this.context = context
        this.dataList = dataList
    }

    override fun convert(helper: BaseViewHolder, item: PhotoLenvovBean.ResultBean.PhotosBean) {
        // UI_photo must be an ImageView in the layout for loadRound to receive it.
        val photoView = helper.getView<ImageView>(R.id.UI_photo)
        loadRound(photoView, item.photoLocalUrl,10)
    }

}

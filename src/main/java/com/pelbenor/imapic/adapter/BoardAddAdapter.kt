/*
 * Binds one board in the add-to-board list: its name, its photo count and, as cover, the local URL
 * of its first photo, or an empty string when the board has no photos.
 */
package com.pelbenor.imapic.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.BoardDetailsBean
import com.pelbenor.imapic.tools.load

//选择详情适配器
class BoardAddAdapter(var context: Context, dataList: ArrayList<BoardDetailsBean.ResultBean>) :
    BaseQuickAdapter<BoardDetailsBean.ResultBean, BaseViewHolder>(R.layout.item_boadrs_by_add, dataList) {
    override fun convert(helper: BaseViewHolder, item: BoardDetailsBean.ResultBean) {
        helper.setText(2131296367, item.boardName)
            .setText(R.id.UI_BoardCount, item.photoCount.toString())
            .load(R.id.UI_Main, if (item.boardPhotos.isNotEmpty()) item.boardPhotos[0].photoLocalUrl else "")
    }

}

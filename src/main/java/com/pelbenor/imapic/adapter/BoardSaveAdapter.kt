/*
 * Binds saved-board rows. Each row shows the owner's name, avatar, date, board name and photo
 * count, plus a grid of up to eight board photos. Taps on the photo grid and on the avatar go to
 * the adapter's child-click listener, so the screen decides what each tap does.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.BoardsSaveBean
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.tools.loadCircle

class BoardSaveAdapter(var context: Context,dataList: ArrayList<BoardsSaveBean.ResultBean>) : BaseQuickAdapter<BoardsSaveBean.ResultBean, BaseViewHolder>(R.layout.item_board_save,dataList){
    override fun convert(helper: BaseViewHolder, item: BoardsSaveBean.ResultBean) {

        helper.setText(R.id.UI_Name,item.nickName)
            .setText(R.id.UI_Data,item.createdDate)
            .setText(R.id.UI_BoardName,item.boardName)
            .setText(R.id.UI_BoardCount,item.photoCount.toString())
            .addOnClickListener(R.id.UI_Boards)
            .addOnClickListener(R.id.UI_Avatar)
            .loadCircle(R.id.UI_Avatar,item.faceImage)
        var uiBoards = helper.getView<ConstraintLayout>(R.id.UI_Boards)
        // The layout must have ImageViews as the first eight children of UI_Boards. Photo i goes
        // into child i, and photos past the eighth are ignored.
        item.boardPhotos.take(8).forEachIndexed { index, boardPhotosBean ->
            var view = uiBoards.getChildAt(index) as ImageView
            view.load(boardPhotosBean.photoLocalUrl)
        }
        // Clears the slots left empty so a recycled row does not keep another board's photos. For
        // example, 3 photos load children 0–2 and clear 3–7. With 8 or more photos this range is
        // empty.
        for (index in item.boardPhotos.size until 8) {
            (uiBoards.getChildAt(index) as ImageView).load(null)
        }
    }

}

/*
 * Binds one board comment with author name, date, text and round avatar. The follow button shows
 * only when isFollowing is 0, and taps on it or on the avatar are not handled here but reported
 * through BaseQuickAdapter's item-child click callback.
 */
package com.pelbenor.imapic.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.BoardsCommentBean
import com.pelbenor.imapic.tools.loadCircle

class BoardCommentAdapter(var context: Context, dataList: ArrayList<BoardsCommentBean.ResultBean>) :
    BaseQuickAdapter<BoardsCommentBean.ResultBean, BaseViewHolder>(R.layout.item_board_comment, dataList) {
    override fun convert(helper: BaseViewHolder, item: BoardsCommentBean.ResultBean) {
        helper.setText(R.id.UI_Name, item.nickname)
            .setText(R.id.UI_Data, item.modifiedDate)
            .setText(R.id.UI_Content, item.content)
            .loadCircle(R.id.UI_Avatar, item.faceImage)
            .setVisible(R.id.UI_AddFollowing, item.isFollowing == 0)
            .addOnClickListener(R.id.UI_AddFollowing)
            .addOnClickListener(R.id.UI_Avatar)

    }
}

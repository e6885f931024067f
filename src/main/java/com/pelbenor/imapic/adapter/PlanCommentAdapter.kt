/*
 * Binds a plan's top comments to item_plan_comment rows. Each row loads the commenter's faceImage
 * into the avatar through loadCircle and sets the nickname and the comment text.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.HouseTypeDetailBean.ResultBean.CaseListInfosBean.CommentTop3Bean
import com.pelbenor.imapic.tools.loadCircle

class PlanCommentAdapter(context: Context, dataList: ArrayList<CommentTop3Bean>) : BaseQuickAdapter<CommentTop3Bean, BaseViewHolder>(R.layout.item_plan_comment, dataList) {

    var context: Context
    var dataList: ArrayList<CommentTop3Bean>

    init {
        this.context = context
        this.dataList = dataList
    }

    override fun convert(helper: BaseViewHolder, item: CommentTop3Bean) {
        // The view is fetched as a plain View and then cast, so UI_CommentAvatar must be an
        // ImageView in the layout or the cast throws.
        val view = helper.getView<View>(R.id.UI_CommentAvatar) as ImageView
        loadCircle(view, item.faceImage)
        helper.setText(R.id.UI_CommentName, item.nickName)
                .setText(R.id.UI_CommentContent, item.content)
    }

}

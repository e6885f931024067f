/*
 * Fills one item_comment_main row per comment: author, time, like count and icon, body, round
 * avatar and a reply summary. Taps on the like icon, comment button, avatar and reply area reach
 * the host as child clicks by position.
 */
package com.pelbenor.imapic.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.InspirationCommentBean
import com.pelbenor.imapic.tools.loadCircle

/**
 * 灵感 - 详情评论adpater
 */
class InspirationCommentAdapter (var type:Int, var dataList: ArrayList<InspirationCommentBean.DataBean.ListBean>) : BaseQuickAdapter<InspirationCommentBean.DataBean.ListBean, BaseViewHolder>(R.layout.item_comment_main,dataList) {
	override fun convert(helper: BaseViewHolder, item: InspirationCommentBean.DataBean.ListBean) {
		// The reply area shows only when ReplyCount is above 0, and the comment button only when
		// type is 0. With ReNickName "Li" and 3 replies, the summary reads "Li 等人 共3条回复>".
		helper.setText(R.id.UI_UserName,item.NickName)
			.setText(R.id.UI_Time,item.Createdate)
			.setText(R.id.UI_PraiseNumber,item.FabulousCount.toString())
			.setText(R.id.UI_CommentContent,"")
			.setImageResource(R.id.UI_Praise,if(item.IsFabulous==0){
				// Used only when IsFabulous is 0; any other value takes the icon below.
				com.pelbenor.imapic.R.drawable.dainzan
			}else{
				com.pelbenor.imapic.R.drawable.dj_faxq_dzxz
			})
			.setText(R.id.UI_Content,item.Content)
			.setGone(R.id.UI_ReplyLayout,item.ReplyCount>0)
			.setText(R.id.UI_ReplyText,item.NickName+":"+item.ReNickName)
			.setText(R.id.UI_ReplyCount,item.ReNickName+" 等人 共"+item.ReplyCount+"条回复>")
			.setVisible(R.id.UI_Comment,type==0)
			.addOnClickListener(R.id.UI_Praise)
			.addOnClickListener(R.id.UI_Comment)
			.addOnClickListener(R.id.UI_UserFace)
			.addOnClickListener(R.id.UI_ReplyLayout)
			.loadCircle(R.id.UI_UserFace,item.Avatar)

	}

}

/*
 * Binds each followed user to a row with a nickname, circular avatar and follow button. Both the
 * button and the avatar are registered for child clicks, and one numeric isFollow value drives
 * both the text and the selected state.
 */
package com.pelbenor.imapic.adapter

import android.widget.RelativeLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.MyFollowUserBean
import com.pelbenor.imapic.tools.loadCircle

class MyFollowUserAdapterV2(mFollowUserList: List<MyFollowUserBean.ResultBean>) : BaseQuickAdapter<MyFollowUserBean.ResultBean, BaseViewHolder>(R.layout.item_my_follow_user,mFollowUserList) {
    override fun convert(helper: BaseViewHolder, item: MyFollowUserBean.ResultBean) {
        // 昵称
        helper.setText(R.id.UI_UserName,item.nickName).
                 // 头像
                 loadCircle(R.id.UI_FollowUserAvatar,item.faceImage).
                 addOnClickListener(R.id.UI_Follow).
                 addOnClickListener(R.id.UI_FollowUserAvatar).
                 setText(R.id.UI_FollowState,if(item.isFollow == 0) "加关注" else "已关注")

        // 关注状态
        val followBtn = helper.getView<RelativeLayout>(R.id.UI_Follow)
        // An isFollow of 0 means not followed, which selects the button and matches the "加关注" text
        // set above. Any other value counts as followed.
        followBtn.isSelected = item.isFollow == 0
    }
}

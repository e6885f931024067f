/*
 * Binds each followed user to a row with a circular avatar, nickname and a follow button. The
 * state text is derived from the button's selected flag, and the whole button is shown only when
 * isFollowing is true.
 */
package com.pelbenor.imapic.adapter

import android.widget.ImageView
import android.widget.RelativeLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.MyFollowUserBean
import com.pelbenor.imapic.tools.loadCircle

class MyFollowUserAdapter(var isFollowing: Boolean, mFollowUserList: List<MyFollowUserBean.ResultBean>) : BaseQuickAdapter<MyFollowUserBean.ResultBean, BaseViewHolder>(R.layout.item_my_follow_user,mFollowUserList) {
    override fun convert(helper: BaseViewHolder, item: MyFollowUserBean.ResultBean) {
        // 头像
        helper.getView<ImageView>(R.id.UI_FollowUserAvatar).loadCircle(item.faceImage)

        // 昵称
        helper.setText(R.id.UI_UserName,item.nickName)

        helper.addOnClickListener(R.id.UI_Follow)

        // 关注状态
        val followBtn = helper.getView<RelativeLayout>(R.id.UI_Follow)
        if(isFollowing){
            // The selected state is only written when isFollowing is true. Otherwise the view
            // keeps whatever selected state it already had.
            followBtn.isSelected = item.isUserFollowed
        }
        helper.setGone(R.id.UI_Follow,isFollowing)
        // The text is read back from the view's selected state: selected gives "加关注" and
        // unselected gives "已关注".
        helper.setText(R.id.UI_FollowState,if(followBtn.isSelected) "加关注" else "已关注")

    }
}

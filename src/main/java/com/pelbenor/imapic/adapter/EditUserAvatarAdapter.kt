/*
 * Shows a draggable list of user avatars. An entry with ID -1 is an add tile drawn from a local
 * icon, and every other entry loads its FaceImage. The isDecorationInvited flag picks which add
 * icon is used and whether the drag handle is handled at all.
 */
package com.pelbenor.imapic.adapter

import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.UserInfoBean
import com.pelbenor.imapic.tools.load

class EditUserAvatarAdapter(
        var dataList: ArrayList<UserInfoBean.HeadimgsBean>,
        var isDecorationInvited:Boolean=false) :
        BaseItemDraggableAdapter<UserInfoBean.HeadimgsBean, BaseViewHolder>(R.layout.item_edit_user_avatar, dataList) {
    /**
     * Value 0 hides the UI_DragTag handle on every row, and any other value shows it. A change
     * only appears on rows bound after it is made.
     */
    var dragMode = 0
    override fun convert(helper: BaseViewHolder, item: UserInfoBean.HeadimgsBean) {
        if(isDecorationInvited){
            if(item!!.ID == -1) helper!!.load(R.id.UI_UserAvatarImg,R.drawable.icon_intention_add) else
                helper!!.load(R.id.UI_UserAvatarImg,item.FaceImage)
        }else{
            if(item!!.ID == -1) helper!!.load(R.id.UI_UserAvatarImg,R.drawable.user_avatar_add) else
                helper!!.load(R.id.UI_UserAvatarImg,item.FaceImage)
            // In decoration mode this line is skipped, so the handle keeps the visibility the
            // layout gives it.
            helper!!.setGone(R.id.UI_DragTag,dragMode == 0)

        }
    }
}

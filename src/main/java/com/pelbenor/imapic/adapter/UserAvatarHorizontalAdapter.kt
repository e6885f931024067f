/*
 * Fills a horizontal strip with circular fan avatars, loading each FaceImage into the row's root
 * view.
 */
package com.pelbenor.imapic.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.UserDetailsDataBean
import com.pelbenor.imapic.tools.loadCircle

class UserAvatarHorizontalAdapter(dataList: ArrayList<UserDetailsDataBean.FansBean>) : BaseQuickAdapter<UserDetailsDataBean.FansBean, BaseViewHolder>(R.layout.item_user_avatar, dataList)  {

    override fun convert(helper: BaseViewHolder, item: UserDetailsDataBean.FansBean?) {
        // Null items are skipped; the item layout's root must be an ImageView or the cast throws.
        item?.run {
            loadCircle(helper.itemView as ImageView, FaceImage)
        }
    }
}

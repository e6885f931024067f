/*
 * Binds each followed category to a row with its name, image and a follow button. The button is
 * registered for child clicks so the host handles follow changes.
 */
package com.pelbenor.imapic.adapter

import android.support.v7.widget.LinearLayoutCompat
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.MyFollowCategoryBean
import com.pelbenor.imapic.tools.load

class MyFollowCategoryAdapter(followCategoryList: List<MyFollowCategoryBean.ResultBean>) : BaseQuickAdapter<MyFollowCategoryBean.ResultBean, BaseViewHolder>(R.layout.item_my_follow_category,followCategoryList) {
    override fun convert(helper: BaseViewHolder, item: MyFollowCategoryBean.ResultBean) {
        // 品类名称
        helper.setText(R.id.UI_CategoryName,item.categoryName)

        // 品类图片
        helper.getView<ImageView>(R.id.UI_FollowCategoryImg).load(item.imageLocalUrl)

        // 关注按钮
        helper.getView<LinearLayoutCompat>(R.id.UI_FollowBtn).setSelected(!item.isFollow)
        // Followed rows show the cancel text, hide the icon and leave the button unselected.
        // Unfollowed rows are selected, show the follow text and show the icon.
        helper.setText(R.id.UI_FollowTxt,if(item.isFollow) "取消关注" else "关注")
        helper.setGone(R.id.UI_FollowIcon,!item.isFollow)

        helper.addOnClickListener(R.id.UI_FollowBtn)
    }
}

/*
 * Binds each followed board to a list row with up to four rounded preview images taken from a
 * comma-separated photo string, the board and user names, and a Follow/UnFollow button pair. The
 * isFollowing flag decides whether the button pair is shown at all. Both buttons are registered
 * for child clicks on every row, so the host reacts to them through the adapter's child-click
 * listener using the view id.
 */
package com.pelbenor.imapic.adapter

import android.text.TextUtils
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.MyFollowBoardBean
import com.pelbenor.imapic.tools.loadRound

/**
 * isFollowing is a var, so a new value only takes effect on rows bound after the change.
 */
class MyFollowBoardAdapter(var isFollowing: Boolean, followBoardList: List<MyFollowBoardBean.ResultBean>) : BaseQuickAdapter<MyFollowBoardBean.ResultBean, BaseViewHolder>(R.layout.item_my_follow_board,followBoardList) {

    override fun convert(helper: BaseViewHolder, item: MyFollowBoardBean.ResultBean) {
        // imageView  预览图
        if (!TextUtils.isEmpty(item.photos)) {
            // For "a,b" this gives two URLs and the third and fourth slots get "". URLs past the
            // fourth are ignored because the loop runs over the four views, not over the URLs.
            val urlArray = item.photos.split(",")
            val imgList = ArrayList<ImageView>().apply {
                add(helper.getView<ImageView>(R.id.UI_ImgOne))
                add(helper.getView<ImageView>(R.id.UI_ImgTwo))
                add(helper.getView<ImageView>(R.id.UI_ImgThree))
                add(helper.getView<ImageView>(R.id.UI_ImgFour))
            }
            val size = imgList.size
            for (img in 0 until size) {
               // Every slot gets a loadRound call, with "" when there is no URL, so all four views
               // are rebound each time.
               val url =  if(img < urlArray.size) urlArray[img] else ""
                imgList[img].loadRound(url)
            }

        } else {
            // With null or empty photos the same four views are each given "", so every row
            // touches all four.
            helper.getView<ImageView>(R.id.UI_ImgOne).loadRound("")
            helper.getView<ImageView>(R.id.UI_ImgTwo).loadRound("")
            helper.getView<ImageView>(R.id.UI_ImgThree).loadRound("")
            helper.getView<ImageView>(R.id.UI_ImgFour).loadRound("")
        }

        // 文本
        helper.setText(R.id.UI_BoardName, if(item.boardName.isNullOrEmpty()) "" else item.boardName)
        helper.setText(R.id.UI_UserName, if(item.nickName.isNullOrEmpty()) "" else item.nickName)

        // 关注按钮
        if(isFollowing){
            // setGone with true shows a view and with false removes it. So Follow shows when
            // item.isFollowing is true, UnFollow shows when it is false, and exactly one of them
            // is visible.
            helper.setGone(R.id.UI_Follow, item.isFollowing)
            helper.setGone(R.id.UI_UnFollow, !item.isFollowing)
        } else {
            // setVisible(false) makes the views INVISIBLE rather than GONE, so they keep their
            // space in the row.
            helper.setVisible(R.id.UI_Follow, false)
            helper.setVisible(R.id.UI_UnFollow, false)
        }

        helper.addOnClickListener(R.id.UI_Follow)
        helper.addOnClickListener(R.id.UI_UnFollow)
    }

}

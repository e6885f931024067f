/*
 * Shows a two-type list in which type 0 rows are month headers and type 1 rows are design cases.
 * Each MultiItemEntity supplies its own view type, and convert casts the item to the bean class
 * that matches that type. Case rows show user, date, counts, gender and collect icons and two
 * images. Avatar, comment, collect and share are registered for child clicks, so the host handles
 * them through the adapter.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.widget.ImageView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.DesignCaseListBean
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.tools.loadCircle

class NewBoxCaseAdapter(var context: Context, var dataList: ArrayList<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(dataList){

    /**
     * The type numbers must match what each item returns from its item type, or no layout is found
     * for it.
     */
    init {
        // 0: 月份标题  1: 案例
        addItemType(0, R.layout.item_box_case_title)
        addItemType(1, R.layout.item_box_case_body)
    }


    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {

        when (helper.itemViewType) {
            // A null item leaves the row's views as they were.
            0 -> item?.let {
                // Type 0 items must be DataBean; any other class throws ClassCastException here.
                val title = it as DesignCaseListBean.DataBean
                // 月份
                helper.setText(R.id.UI_MonthNumber,title.Month).setText(R.id.UI_MonthEN,title.Month_en)
            }

            1 -> item?.let {
                val body = it as DesignCaseListBean.DataBean.CaseListBean
                // A Sex of 2 picks the woman icon and any other value picks the man icon. An
                // IsCollection of 0 picks product_collect_title and anything else picks
                // product_collect. Counts and age go through toString so that setText receives
                // text.
                helper.setText(R.id.UI_UserName, body.Nickname).
                setText(R.id.UI_UserDate, body.Date).
                setText(R.id.UI_CaseName, body.CaseName).
                setText(R.id.UI_ClickNum, body.CollectionCount.toString()).  // 点赞
                setText(R.id.UI_CommentNum, body.CommentCount.toString()).    // 评论
                setText(R.id.UI_ShareNum, body.ShareCount.toString()).    // 分享
                setText(R.id.UI_UserAge, body.Age.toString()). // 年龄
                load(R.id.UI_UserGender, if(body.Sex == 2 ) R.drawable.icon_woman_y else R.drawable.icon_man_y).
                load(R.id.UI_ClickIcon, if(body.IsCollection == 0 ) R.drawable.product_collect_title else R.drawable.product_collect).
                addOnClickListener(R.id.UI_UserAvatar).        // 头像
                addOnClickListener(R.id.UI_CommentIcon).      // 评论
                addOnClickListener(R.id.UI_ClickIcon).    // 点赞
                addOnClickListener(R.id.UI_ShareIcon)   // 分享

                // The case image is loaded plain and the avatar circular; the avatar view also has
                // its click listener registered above.
                helper.getView<ImageView>(R.id.UI_CaseImage).load(body.CaseImage)
                helper.getView<ImageView>(R.id.UI_UserAvatar).loadCircle(body.FaceImage)
            }
        }
    }

}

/*
 * Shows each recent comment as a row with nickname, text, date string and avatar, all taken from
 * the item unchanged.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.ProductDetailsBean.ResultBean.LastCommentBean
import com.pelbenor.imapic.tools.loadCircle

import java.util.ArrayList

class ProductCommentAdapter(var context: Context, var dataList: ArrayList<LastCommentBean>) : BaseQuickAdapter<LastCommentBean, BaseViewHolder>(R.layout.item_product_comment, dataList) {
    override fun convert(helper: BaseViewHolder, item: LastCommentBean) {
        helper.setText(R.id.UI_CommentName, item.nickname)
                .setText(R.id.UI_CommentContent, item.content)
                .setText(R.id.UI_CommentDate, item.modifiedDate)

        // This loadCircle overload takes the ImageView itself, unlike the helper-and-id form used
        // by the classify adapter.
        loadCircle(helper.getView<ImageView>(R.id.UI_CommentAvatar), item.faceImage)
    }
}

/*
 * Lists comments. convert loads the item photo, then fills the action, date and body text, and
 * registers the edit button with the adapter's child click listener.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.text.TextUtils
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.CommentListBean
import com.pelbenor.imapic.tools.load

class CommentListAdapter(var ctx: Context, var commentList: ArrayList<CommentListBean.CommentBean>) : BaseQuickAdapter<CommentListBean.CommentBean, BaseViewHolder>(R.layout.item_my_comment, commentList) {

    override fun convert(helper: BaseViewHolder, item: CommentListBean.CommentBean) {
        // A null photoUrl clears the image (Glide cancels the row's earlier load and shows nothing).
        helper.getView<ImageView>(R.id.UI_CommentImg).load(item.photoUrl)

        // TextUtils.isEmpty treats null as empty. A null or empty itemName therefore yields just
        // "您评论了", and a null date or content shows as blank.
        helper.setText(R.id.UI_CommentAction, "您评论了${if (TextUtils.isEmpty(item.itemName)) "" else item.itemName}")
                .setText(R.id.UI_CommentDate, if (TextUtils.isEmpty(item.modifiedDate)) "" else item.modifiedDate)
                .setText(R.id.UI_CommentDetail, if (!TextUtils.isEmpty(item.content)) item.content else "")
                .addOnClickListener(R.id.UI_EditComment)

    }

}

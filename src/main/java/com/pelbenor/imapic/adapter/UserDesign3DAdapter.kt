/*
 * Binds a user's 3D designs as cards with a title, three counters, a collection icon, an image and
 * three clickable buttons.
 */
package com.pelbenor.imapic.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.UserDesignBean
import com.pelbenor.imapic.tools.load

class UserDesign3DAdapter(dataList:ArrayList<UserDesignBean.Table1Bean>) : BaseQuickAdapter<UserDesignBean.Table1Bean, BaseViewHolder>(R.layout.item_user_design_3d, dataList)  {


    override fun convert(helper: BaseViewHolder, item: UserDesignBean.Table1Bean?) {
        item?.run {
            helper.apply {
                // Counts are turned into strings because setText with an Int would look the number
                // up as a string resource; an IsCollection of 0 shows product_collect_title and
                // any other value product_collect, and the three registered views report taps to
                // the adapter's child-click listener.
                setText(R.id.UI_Title, Description)
                    .setText(R.id.UI_CollectionCount, collectioncount.toString())
                    .setText(R.id.UI_Commentcount, commentcount.toString())
                    .setText(R.id.UI_Fabulouscount, fabulouscount.toString())
                    .load(R.id.UI_Collection,  if (IsCollection == 0) R.drawable.product_collect_title else R.drawable.product_collect)
                    .load(R.id.UI_Image,imgUrl)
                    .addOnClickListener(R.id.UI_More)
                    .addOnClickListener(R.id.UI_Collection)
                    .addOnClickListener(R.id.UI_Fabulous)
            }
        }
    }
}

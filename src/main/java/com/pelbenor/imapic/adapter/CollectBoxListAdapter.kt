/*
 * Lists collected spaces as item_collect_box_list rows, showing each entry's Name and Image with
 * the spec text cleared.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.BoxCollecBean
import com.pelbenor.imapic.tools.load

// 空间收藏
class CollectBoxListAdapter(var context: Context, dataList: ArrayList<BoxCollecBean.DataBean.ListBean>) :
        BaseQuickAdapter<BoxCollecBean.DataBean.ListBean, BaseViewHolder>(R.layout.item_collect_box_list, dataList){
    override fun convert(helper: BaseViewHolder, item: BoxCollecBean.DataBean.ListBean) {
        // The spec text is set on every bind, so a recycled row does not keep text from an earlier
        // entry.
        helper.setText(R.id.UI_ProductName, item.Name)
                .setText(R.id.UI_ProductSpec, "")
        val view = helper.getView<ImageView>(R.id.UI_ProductImage)
        view.load(item.Image)
    }

}

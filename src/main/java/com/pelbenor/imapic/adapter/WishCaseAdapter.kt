/*
 * Lists wish cases with one item_wish_case row per ResultBean. Each row shows the name,
 * description and creation date as text, and the project's load helper loads photoLocalUrl into
 * the image.
 */
package com.pelbenor.imapic.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.WishCase
import com.pelbenor.imapic.tools.load

class WishCaseAdapter(
    var context: Context,
    dataList: ArrayList<WishCase.ResultBean>
) : BaseQuickAdapter<WishCase.ResultBean, BaseViewHolder>(R.layout.item_wish_case, dataList) {

    override fun convert(helper: BaseViewHolder, item: WishCase.ResultBean) {
        helper
            .setText(R.id.UI_WishCaseName, item.photoName)
            .setText(R.id.UI_WishCaseDescription, item.description)
            .setText(R.id.UI_WishCaseDate, item.createDate).apply {
                this.load(R.id.UI_WishCaseIamge, item.photoLocalUrl)
            }
    }
}

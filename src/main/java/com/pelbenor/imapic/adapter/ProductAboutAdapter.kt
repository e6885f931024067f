/*
 * Fills a related-product row with price, name and image. Two badges take their visibility from
 * the item's AR field and its VR flag.
 */
package com.pelbenor.imapic.adapter

import android.content.Context

import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.ProductAboutBean.ResultBean as AboutBean
import com.pelbenor.imapic.tools.load

import java.util.ArrayList

class ProductAboutAdapter(var context: Context, dataList: ArrayList<AboutBean>) : BaseQuickAdapter<AboutBean, BaseViewHolder>(R.layout.item_about_product, dataList) {
    override fun convert(helper: BaseViewHolder, item: AboutBean) {
        // The price is shown as given, after a currency sign. An AR field that is blank or only
        // whitespace hides the AR badge, and only isVRGoods equal to 1 shows the 3D badge.
        helper.setText(R.id.UI_ItemProductAboutPrice, "￥ ${item.price}")
                .setText(R.id.UI_ItemProductAboutName, item.productName)
                .setGone(R.id.UI_ItemProductAboutTag, StringUtils.isTrimEmpty(item.andriodAr).not()) //todo 未区分android ar 与i os
                .setGone(R.id.UI_ItemProductAbout3DTag, item.isVRGoods == 1)
        load(helper, R.id.UI_ItemProductAboutImage, item.photoUrl)
    }
}

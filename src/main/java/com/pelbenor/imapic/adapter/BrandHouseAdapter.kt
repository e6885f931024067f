/*
 * Binds each brand-house entry to an item_brand_house row, passing the entry's Image to the
 * project's load extension for the UI_BrandImage view.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.BrandHouseBean
import com.pelbenor.imapic.tools.load

// 品牌之家
class BrandHouseAdapter(var context: Context, var dataList: ArrayList<BrandHouseBean.DataBean.ListBean>):
        BaseQuickAdapter<BrandHouseBean.DataBean.ListBean, BaseViewHolder>(R.layout.item_brand_house, dataList){
    /**
     * Only the image view is bound; no other view in the row is set for each item.
     */
    override fun convert(helper: BaseViewHolder, item: BrandHouseBean.DataBean.ListBean) {
        var brandImage = helper.getView<ImageView>(R.id.UI_BrandImage)

        brandImage.load(item.Image)
    }

}

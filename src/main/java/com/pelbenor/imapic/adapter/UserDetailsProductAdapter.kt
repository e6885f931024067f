/*
 * Binds a user's products as rows with name, price, image and two badges whose visibility follows
 * the product's AR and VR fields.
 */
package com.pelbenor.imapic.adapter

import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.UserInfoBean
import com.pelbenor.imapic.tools.load

class UserDetailsProductAdapter(dataList: ArrayList<UserInfoBean.ProductsBean>): BaseQuickAdapter<UserInfoBean.ProductsBean, BaseViewHolder>(R.layout.item_user_details_product, dataList) {
    override fun convert(helper: BaseViewHolder, item: UserInfoBean.ProductsBean) {
        helper.apply {
            // The price gets a ￥ prefix and a space; setGone shows the AR badge only when
            // andriodAr is non-blank, so null or whitespace hides it, and the 3D badge only when
            // isVRGoods is 1.
            setText(R.id.UI_SearchProductName, item.ProductName)
                .setText(R.id.UI_SearchProductPrice, "￥ ${item.Price}")
                .setGone(R.id.UI_SearchProductAR,!StringUtils.isTrimEmpty(item.andriodAr))
                .setGone(R.id.UI_SearchProduct3D,item.isVRGoods == 1)
                .load(R.id.UI_SearchProductImage,item.PhotoUrl)
        }
    }
}

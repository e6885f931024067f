/*
 * Shows each preference's image in an item_preference row and registers UI_PreferenceSelect as a
 * child click, so the host's child-click listener handles the selection.
 */
package com.pelbenor.imapic.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.PreferenceBean
import com.pelbenor.imapic.tools.load

class PreferenceAdapter(context: Context, dataList: ArrayList<PreferenceBean.ResultBean>):
        BaseQuickAdapter<PreferenceBean.ResultBean, BaseViewHolder>(R.layout.item_preference,dataList){
    var context: Context = context
    override fun convert(helper: BaseViewHolder, item: PreferenceBean.ResultBean) {
        // addOnClickListener returns the same holder, so one call both registers the click and
        // loads imageLocalUrl into UI_PreferenceImage.
        load(helper.addOnClickListener(R.id.UI_PreferenceSelect), R.id.UI_PreferenceImage, item.imageLocalUrl)
    }
}

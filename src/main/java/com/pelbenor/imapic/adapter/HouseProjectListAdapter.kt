/*
 * Binds each case in a house-type detail to item_house_project. It shows the case name and author
 * nickname, then the like, collection and comment counts as text, then the cover image and,
 * through loadCircle, a circular author avatar. Every field is set on each bind, so a recycled row
 * keeps nothing from an earlier item.
 */
package com.pelbenor.imapic.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.HouseTypeDetailBean
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.tools.loadCircle

/**
 * @Description:户型项目列表适配器
 */
class HouseProjectListAdapter(context: Context, dataList: ArrayList<HouseTypeDetailBean.ResultBean.CaseListInfosBean>) :
    BaseQuickAdapter<HouseTypeDetailBean.ResultBean.CaseListInfosBean, BaseViewHolder>(R.layout.item_house_project, dataList) {
    var context = context
    override fun convert(helper: BaseViewHolder, item: HouseTypeDetailBean.ResultBean.CaseListInfosBean) {
        // Counts are converted with toString; passing an Int to setText would be read as a string
        // resource id.
        helper.setText(R.id.UI_CaseName,item.caseName)
            .setText(R.id.UI_CaseAuthorName,item.nickname)
            .setText(R.id.UI_CaseFabulousCount,item.fabulousCount.toString())
            .setText(R.id.UI_CaseCollectionCount,item.collectionCount.toString())
            .setText(R.id.UI_CaseCommentCount,item.commentCount.toString())
            .load(R.id.UI_CaseImg,item.image)
            .loadCircle(R.id.UI_CaseAuthorAvatar,item.avatar)
    }
}

/*
 * Binds released cases with their date, case name, description and image. Unlike the unreleased
 * list, it registers no upload-button click.
 */
package com.pelbenor.imapic.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.MyCaseBean
import com.pelbenor.imapic.tools.load

class MyCaseReleaseAdapter(var context: Context, dataList: ArrayList<MyCaseBean.DataBean>) :
        BaseQuickAdapter<MyCaseBean.DataBean, BaseViewHolder>(R.layout.item_my_case_release, dataList) {
    override fun convert(helper: BaseViewHolder, item: MyCaseBean.DataBean) {
        // Keeps the part of CreateDate before the first T, so a yyyy-MM-ddTHH:mm:ss value shows
        // only its date. A value with no T is shown whole.
        val split = item.CreateDate.split("T")
        helper.setText(R.id.UI_CaseDate, split[0])
                .setText(R.id.UI_CaseCommunity, item.CaseName)
                .setText(R.id.UI_CaseDescription, item.Description)
                .load(R.id.UI_CaseImage, item.Image)
    }
}

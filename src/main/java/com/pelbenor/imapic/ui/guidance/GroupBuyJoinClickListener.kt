/*
 * Joins the group buy on click when isCanGroupBuy, fixed at construction, allows it; otherwise
 * only a toast shows. The pay button uses this same class through the alias.
 */
package com.pelbenor.imapic.ui.guidance

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.bean.GuidanceDetailsBean

/**
 * 拼团按钮：拼团时间内加入（或继续）当前的团；已有未支付的拼团订单时由 joinGroupbuyingRequest 转去支付
 */
class GroupBuyJoinClickListener(
    private val isCanGroupBuy: Boolean,
    private val activity: GuidanceDetailsActivity,
    private val data: GuidanceDetailsBean.DataBean
) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (!isCanGroupBuy) {
            ToastUtils.showShort("不在拼团时间内")
            return
        }
        activity.showProgress()
        // The activity makes the request with the case's group-buying info.
        activity.joinGroupbuyingRequest(data.GroupbuyingInfo)
    }
}

/** 已参团、订单未支付时的按钮，与参团走同一请求。 */
typealias GroupBuyGoClickListener = GroupBuyJoinClickListener

/*
 * A CountDownTimer for the group buy. On each tick it writes the remaining days and hh:mm:ss after
 * a prefix into UI_TvProductGroupTimeLimit, and it writes the finished text when it ends. The
 * start variant only swaps those two strings.
 */
package com.pelbenor.imapic.ui.guidance

import android.os.CountDownTimer
import android.widget.TextView
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.GuidanceDetailsBean

/**
 * 拼团倒计时：每次 tick 在 UI_TvProductGroupTimeLimit 显示剩余的天、时、分、秒
 */
open class GroupBuyCountdown(
    val isCanGroupBuy: Boolean,
    val distanceTime: Long,
    millisInFuture: Long,
    countDownInterval: Long,
    private val activity: GuidanceDetailsActivity,
    val data: GuidanceDetailsBean.DataBean
) : CountDownTimer(millisInFuture, countDownInterval) {

    protected open val prefix = "距结束 "
    protected open val finished = "拼团已结束"

    private fun show(text: String) {
        // The safe call skips the update when the view is not found.
        activity.findViewById<TextView>(R.id.UI_TvProductGroupTimeLimit)?.text = text
    }

    override fun onTick(millisUntilFinished: Long) {
        val seconds = millisUntilFinished / 1000
        // For example, 93,784,000 ms left is 93,784 s and shows as "1天 02:03:04". Hours wrap at 24
        // because whole days are shown separately.
        show(prefix + "%d天 %02d:%02d:%02d".format(seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60))
    }

    override fun onFinish() {
        show(finished)
    }
}

/** 拼团开始前的倒计时。 */
class GroupBuyStartCountdown(
    isCanGroupBuy: Boolean,
    distanceTime: Long,
    millisInFuture: Long,
    countDownInterval: Long,
    activity: GuidanceDetailsActivity,
    data: GuidanceDetailsBean.DataBean
) : GroupBuyCountdown(isCanGroupBuy, distanceTime, millisInFuture, countDownInterval, activity, data) {
    override val prefix = "距开始 "
    override val finished = "拼团已开始"
}

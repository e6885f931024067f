/*
 * Shows the time left to pay as hours, minutes and seconds, refreshed each second by a
 * CountDownTimer. Each start() cancels the previous timer, and detaching from the window cancels
 * the current one.
 */
package com.pelbenor.imapic.view

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.widget.TextView

/** The pay-time countdown of OrderPayActivity and OrderDetailActivity: start(ms) shows the time left as HH:mm:ss. */
class CountdownTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    private var timer: CountDownTimer? = null

    fun start(millis: Long) {
        timer?.cancel()
        show(millis.coerceAtLeast(0))
        // Zero or a negative time shows 00:00:00 and starts no timer.
        if (millis <= 0) return
        timer = object : CountDownTimer(millis, 1000) {
            override fun onTick(left: Long) = show(left)
            override fun onFinish() = show(0)
        }.start()
    }

    private fun show(left: Long) {
        // Seconds are truncated, so 61999 ms shows 00:01:01. Hours do not wrap, so 100 hours show
        // as 100.
        val s = left / 1000
        text = "剩余支付时间 %02d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60)
    }

    override fun onDetachedFromWindow() {
        timer?.cancel()
        super.onDetachedFromWindow()
    }
}

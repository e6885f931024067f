package com.pelbenor.imapic.view

import android.content.Context
import android.os.CountDownTimer
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/**
 * The "get code" button of the sign-in screens (UI_code, UI_getCode): start() disables it and counts the seconds
 * down until a new code may be asked for, then it shows its own label again.
 */
class CountDownTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private var readyColor = 0
    private var countingColor = 0
    private var timer: CountDownTimer? = null
    private val label: CharSequence = text

    fun setCountDownColor(@ColorRes ready: Int, @ColorRes counting: Int) {
        readyColor = ready
        countingColor = counting
        setTextColor(ContextCompat.getColor(context, if (isEnabled) ready else counting))
    }

    fun start() {
        isEnabled = false
        if (countingColor != 0) setTextColor(ContextCompat.getColor(context, countingColor))
        timer?.cancel()
        timer = object : CountDownTimer(60_000, 1000) {
            override fun onTick(left: Long) { text = "${(left + 999) / 1000}s" }
            override fun onFinish() {
                text = label
                isEnabled = true
                if (readyColor != 0) setTextColor(ContextCompat.getColor(context, readyColor))
            }
        }.start()
    }

    override fun onDetachedFromWindow() {
        timer?.cancel()
        super.onDetachedFromWindow()
    }
}

package com.pelbenor.imapic.tools

import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.os.Looper

private fun metrics(context: Context?) = (context?.resources ?: Resources.getSystem()).displayMetrics

/** [dp] density-independent pixels in pixels, rounded. */
fun dp2px(dp: Int, context: Context?): Int = (dp * metrics(context).density + 0.5f).toInt()

@JvmName("dp2pxOf")
fun Int.dp2px(context: Context?): Int = dp2px(this, context)

/** [sp] scaled pixels in pixels. */
fun sp2px(sp: Int, context: Context?): Float = sp * metrics(context).scaledDensity

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/** Runs [block] on the main thread: now when already there, else posted. */
fun runOnUIThread(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
}

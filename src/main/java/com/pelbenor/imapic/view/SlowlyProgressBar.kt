/*
 * Animates a progress bar toward each new value. onProgressStart resets and shows the bar.
 * onProgressChange replaces any running animation with one from the current progress. A value of
 * 100 or more runs a short final animation and then hides the bar.
 */
package com.pelbenor.imapic.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.widget.ProgressBar

/**
 * Drives a page-load [ProgressBar]: each new progress value is reached by a short animation rather
 * than a jump, and the bar hides once the page has loaded (100).
 */
class SlowlyProgressBar(private val progressBar: ProgressBar) {

    private var animator: ValueAnimator? = null

    fun onProgressStart() {
        animator?.cancel()
        progressBar.progress = 0
        progressBar.visibility = View.VISIBLE
    }

    fun onProgressChange(newProgress: Int) {
        val from = progressBar.progress
        val finished = newProgress >= 100
        // Values below 100 that do not raise the progress are ignored, so the bar never moves
        // back.
        if (!finished && newProgress <= from) return
        animator?.cancel()
        progressBar.visibility = View.VISIBLE
        // Values above 100 are capped at 100, the bar's default maximum.
        animator = ValueAnimator.ofInt(from, newProgress.coerceAtMost(100)).apply {
            duration = if (finished) 200L else 500L
            addUpdateListener { progressBar.progress = it.animatedValue as Int }
            if (finished) {
                addListener(object : AnimatorListenerAdapter() {
                    // onAnimationEnd also runs after a cancel. This flag keeps the bar visible
                    // when a newer animation or onProgressStart has replaced the finishing one.
                    private var cancelled = false
                    override fun onAnimationCancel(animation: Animator) {
                        cancelled = true
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        if (!cancelled) progressBar.visibility = View.GONE
                    }
                })
            }
            start()
        }
    }

    fun destroy() {
        animator?.cancel()
        animator = null
    }
}

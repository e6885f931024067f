/*
 * Folds a view open or shut with a height animation while an arrow rotates with it. Each toggle
 * call picks its direction from the view's visibility at that moment.
 */
package com.pelbenor.imapic.utils

import android.animation.ValueAnimator
import android.content.Context
import android.view.View

/**
 * Folds a filter section open or shut: [hideView]'s height animates between 0 and [height], and
 * [arrowView] turns to point up while the section is open.
 */
class HiddenAnimUtils private constructor(
    private val hideView: View,
    private val arrowView: View,
    private val height: Int
) {
    fun toggle() {
        // A GONE or INVISIBLE view opens, and a VISIBLE one closes.
        val opening = hideView.visibility != View.VISIBLE
        if (opening) {
            // The height is zeroed before the view is shown, so it doesn't flash at full size
            // before the first frame.
            hideView.layoutParams.height = 0
            hideView.visibility = View.VISIBLE
        }
        arrowView.animate().rotation(if (opening) 180f else 0f).setDuration(DURATION).start()
        ValueAnimator.ofInt(if (opening) 0 else height, if (opening) height else 0).apply {
            duration = DURATION
            addUpdateListener {
                hideView.layoutParams.height = it.animatedValue as Int
                hideView.requestLayout()
                // The view is hidden only once a close finishes, so it keeps its space while it
                // shrinks.
                if (!opening && it.animatedFraction == 1f) hideView.visibility = View.GONE
            }
            start()
        }
    }

    companion object {
        private const val DURATION = 200L

        @Suppress("UNUSED_PARAMETER")
        fun newInstance(context: Context, hideView: View, arrowView: View, height: Int) =
            HiddenAnimUtils(hideView, arrowView, height)
    }
}

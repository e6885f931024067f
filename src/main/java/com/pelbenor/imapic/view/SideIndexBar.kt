/*
 * Builds a vertical column of 26 letter views, A to Z, that share the height equally. Tapping a
 * letter passes it to the listener, which is looked up at tap time, so it can be set after
 * construction.
 */
package com.pelbenor.imapic.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/** The A-Z column beside SearchProductActivity's brand list: tapping a letter reports it. */
class SideIndexBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var listener: ((String) -> Unit)? = null

    init {
        orientation = VERTICAL
        // A height of 0 with weight 1 gives every letter the same share of the bar's height.
        for (c in 'A'..'Z') addView(TextView(context).apply {
            text = c.toString(); gravity = Gravity.CENTER; textSize = 10f; setTextColor(Color.parseColor("#666666"))
            setOnClickListener { listener?.invoke(c.toString()) }
        }, LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f))
    }

    fun setOnSelectIndexItemListener(listener: (String) -> Unit) {
        this.listener = listener
    }
}

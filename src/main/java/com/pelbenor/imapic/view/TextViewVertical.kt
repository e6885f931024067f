/*
 * Stacks its characters vertically. The width fits the widest single character and the height is
 * one line per character, both plus padding. Each character is drawn centred on the same vertical
 * axis, one line height below the previous one.
 */
package com.pelbenor.imapic.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

/**
 * Text written top to bottom, one character under the other. It takes android:text, textSize and
 * textColor from its layout.
 */
class TextViewVertical @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var text = ""

    init {
        // obtainStyledAttributes wants the attributes in ascending id order
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.textSize, android.R.attr.textColor, android.R.attr.text))
        // The text size defaults to 14sp and the colour to black.
        paint.textSize = a.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, resources.displayMetrics))
        paint.color = a.getColor(1, Color.BLACK)
        text = a.getString(2) ?: ""
        a.recycle()
    }

    fun setText(text: String) {
        this.text = text
        // The size depends on the text, so the view is both measured again and redrawn.
        requestLayout()
        invalidate()
    }

    /**
     * Each line takes descent minus ascent, with no extra spacing.
     */
    private val lineHeight: Float
        get() = paint.fontMetrics.let { it.descent - it.ascent }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Empty text measures as 0 by 0, plus padding.
        val charWidth = text.map { paint.measureText(it.toString()) }.maxOrNull() ?: 0f
        val width = Math.ceil(charWidth.toDouble()).toInt() + paddingLeft + paddingRight
        val height = Math.ceil((lineHeight * text.length).toDouble()).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val centerX = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        // ascent is negative, so subtracting it puts the first character's top at the top padding.
        var baseline = paddingTop - paint.fontMetrics.ascent
        for (c in text) {
            val s = c.toString()
            // Each character is centred on its own width, so narrow and wide characters line up on
            // the centre.
            canvas.drawText(s, centerX - paint.measureText(s) / 2f, baseline, paint)
            baseline += lineHeight
        }
    }
}

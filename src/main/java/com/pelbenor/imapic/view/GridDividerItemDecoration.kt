package com.pelbenor.imapic.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView

/**
 * Dividers of [size] pixels between the items of a grid (none on the outer edges), painted in
 * [color]; a colour of 0 leaves them transparent, as plain spacing.
 */
class GridDividerItemDecoration(size: Int, color: Int) : CommonItemDecoration(size, size) {

    private val paint = Paint().apply { this.color = color }
    private val bounds = Rect()

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (paint.alpha == 0) return
        val manager = parent.layoutManager ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            manager.getDecoratedBoundsWithMargins(child, bounds)
            val l = child.left + child.translationX
            val t = child.top + child.translationY
            val r = child.right + child.translationX
            val b = child.bottom + child.translationY
            canvas.drawRect(bounds.left.toFloat(), bounds.top.toFloat(), bounds.right.toFloat(), t, paint)
            canvas.drawRect(bounds.left.toFloat(), b, bounds.right.toFloat(), bounds.bottom.toFloat(), paint)
            canvas.drawRect(bounds.left.toFloat(), t, l, b, paint)
            canvas.drawRect(r, t, bounds.right.toFloat(), b, paint)
        }
    }
}

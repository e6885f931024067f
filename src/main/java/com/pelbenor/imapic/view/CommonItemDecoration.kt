package com.pelbenor.imapic.view

import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import kotlin.math.roundToInt

/**
 * Spacing for a list or a grid, in pixels: [horizontalSpace] between items side by side,
 * [verticalSpace] between rows, and the outer edges [left], [top], [right] and [bottom] around the
 * whole list. In a grid the edges and gaps are shared out so that every column keeps the same
 * width.
 */
open class CommonItemDecoration(
        private val horizontalSpace: Int,
        private val verticalSpace: Int,
        private val left: Int,
        private val top: Int,
        private val right: Int,
        private val bottom: Int
) : RecyclerView.ItemDecoration() {

    constructor(horizontalSpace: Int, verticalSpace: Int) : this(horizontalSpace, verticalSpace, 0, 0, 0, 0)

    /** The same [edge] on all four sides. */
    constructor(horizontalSpace: Int, verticalSpace: Int, edge: Int) : this(horizontalSpace, verticalSpace, edge, edge, edge, edge)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val last = state.itemCount - 1
        val manager = parent.layoutManager
        if (manager is GridLayoutManager) {
            val spanCount = manager.spanCount
            val lookup = manager.spanSizeLookup
            val column = lookup.getSpanIndex(position, spanCount)
            val row = lookup.getSpanGroupIndex(position, spanCount)
            val share = (left + right + (spanCount - 1) * horizontalSpace).toFloat() / spanCount
            val start = left + column * (horizontalSpace - share)
            outRect.set(start.roundToInt(), if (row == 0) top else verticalSpace,
                    (share - start).roundToInt(),
                    if (row == lookup.getSpanGroupIndex(last, spanCount)) bottom else 0)
        } else if (manager is LinearLayoutManager && manager.orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(if (position == 0) left else horizontalSpace, top, if (position == last) right else 0, bottom)
        } else {
            outRect.set(left, if (position == 0) top else verticalSpace, right, if (position == last) bottom else 0)
        }
    }
}

/*
 * Arranges its children in wrapping rows. onMeasure decides which visible children go in each row,
 * stores them in `rows` and sizes the view from the widest row and the summed row heights.
 * onLayout then places exactly those rows, so it relies on the latest measure pass. setAdapter
 * rebuilds the children from a list, and setAlignByCenter only changes where each row starts.
 */
package com.pelbenor.imapic.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * Lays its children out left to right and wraps them into a new row when the width runs out,
 * keeping each child's margins. The rows are centred when the alignment is 1.
 */
class FlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    private var alignByCenter = 0

    /** Children of each row, filled by onMeasure and used by onLayout. */
    private val rows = ArrayList<List<View>>()

    /** 1 centres each row; any other value keeps the rows to the left. */
    fun setAlignByCenter(alignByCenter: Int) {
        this.alignByCenter = alignByCenter
        // A new layout pass is requested because centring changes where every row starts.
        requestLayout()
    }

    /**
     * Replaces the children with one view per item, inflated from [layoutId] and filled by
     * [itemView].
     */
    fun <T> setAdapter(list: List<T>, layoutId: Int, itemView: ItemView<T>) {
        removeAllViews()
        val inflater = LayoutInflater.from(context)
        list.forEachIndexed { position, item ->
            val inflate = inflater.inflate(layoutId, this, false)
            // Each item is filled by the caller before it is added, and its position is the index
            // in the list.
            itemView.getCover(item, ViewHolder(inflate), inflate, position)
            addView(inflate)
        }
    }

    abstract class ItemView<T> {
        abstract fun getCover(item: T?, holder: ViewHolder?, inflate: View?, position: Int)
    }

    class ViewHolder(private val itemView: View) {
        fun setText(viewId: Int, text: CharSequence?) {
            getView<TextView>(viewId).text = text
        }

        /**
         * Throws if the id is not in the item layout.
         */
        fun <V : View> getView(viewId: Int): V = itemView.findViewById<V>(viewId)!!
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // An unspecified width means there is no limit, so everything stays in one row.
        val available = if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
        else MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        rows.clear()
        var row = ArrayList<View>()
        var rowWidth = 0
        var rowHeight = 0
        var maxWidth = 0
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            // Each child is measured against the full width, so a child wider than the space still
            // fits a row of its own: the wrap test needs a non-empty row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val h = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // For example, with 300 px free and children 120, 120 and 100 px wide including
            // margins, the first two make 240 px. Adding 100 would exceed 300, so the third child
            // starts a second row.
            if (row.isNotEmpty() && rowWidth + w > available) {
                rows.add(row)
                maxWidth = maxOf(maxWidth, rowWidth)
                height += rowHeight
                row = ArrayList()
                rowWidth = 0
                rowHeight = 0
            }
            row.add(child)
            rowWidth += w
            rowHeight = maxOf(rowHeight, h)
        }
        if (row.isNotEmpty()) {
            rows.add(row)
            maxWidth = maxOf(maxWidth, rowWidth)
            height += rowHeight
        }
        // The content size plus padding is reconciled with the parent's limits. A width that is
        // fixed or capped by the parent can therefore differ from the widest row.
        setMeasuredDimension(
                resolveSize(maxWidth + paddingLeft + paddingRight, widthMeasureSpec),
                resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The space is taken from the final bounds, which may differ from the measured width.
        val available = r - l - paddingLeft - paddingRight
        var top = paddingTop
        for (row in rows) {
            val rowWidth = row.sumBy { val lp = it.layoutParams as MarginLayoutParams; it.measuredWidth + lp.leftMargin + lp.rightMargin }
            // Centring splits the leftover space. A 240 px row in 300 px starts 30 px in, and rows
            // wider than the space start at the padding.
            var left = paddingLeft + if (alignByCenter == 1) maxOf(0, (available - rowWidth) / 2) else 0
            var rowHeight = 0
            for (child in row) {
                val lp = child.layoutParams as MarginLayoutParams
                val childLeft = left + lp.leftMargin
                val childTop = top + lp.topMargin
                child.layout(childLeft, childTop, childLeft + child.measuredWidth, childTop + child.measuredHeight)
                left = childLeft + child.measuredWidth + lp.rightMargin
                rowHeight = maxOf(rowHeight, child.measuredHeight + lp.topMargin + lp.bottomMargin)
            }
            // The row height is the tallest child including margins, the same value onMeasure
            // added up.
            top += rowHeight
        }
    }

    /**
     * These overrides make every child carry MarginLayoutParams, which the casts in measure and
     * layout depend on.
     */
    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): LayoutParams =
            MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: LayoutParams): LayoutParams = MarginLayoutParams(p)

    override fun checkLayoutParams(p: LayoutParams): Boolean = p is MarginLayoutParams
}

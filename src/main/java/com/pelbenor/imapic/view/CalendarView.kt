/*
 * Draws category names as rows around a centred selection band and handles touch itself. A drag
 * adds up in offset. Each half row of travel moves the selection one row and takes a full row off
 * offset, so the list steps row by row while offset stays within half a row. On release, a move
 * shorter than the touch slop counts as a tap on the row under the finger. Either way offset
 * resets and the listener receives the selected item.
 */
package com.pelbenor.imapic.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.pelbenor.imapic.bean.BoardCategoryBean

/**
 * A wheel of board categories: the selected one sits in the middle row, dragging turns the wheel
 * row by row and tapping a row picks it. The listener hears each pick made by the user.
 */
class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var data: List<BoardCategoryBean.ResultBean> = emptyList()
    /**
     * Index of the selected row in data. setSelected ignores out-of-range values, and the touch
     * code clamps it.
     */
    private var mCurrentSelected = 0
    private var listener: ((BoardCategoryBean.ResultBean) -> Unit)? = null

    /** Drag distance not yet turned into whole rows. */
    private var offset = 0f
    private var lastY = 0f
    private var downY = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * Row height in pixels, fixed at construction from the display density.
     */
    private val itemHeight = dp(44f)

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = sp(15f)
        color = Color.parseColor("#999999")
    }
    private val selectedPaint = Paint(textPaint).apply {
        textSize = sp(18f)
        color = Color.parseColor("#333333")
    }
    private val linePaint = Paint().apply { color = Color.parseColor("#e5e5e5") }

    /**
     * Resets to the first row without calling the listener.
     */
    fun setData(data: List<BoardCategoryBean.ResultBean>) {
        this.data = data
        mCurrentSelected = 0
        offset = 0f
        invalidate()
    }

    /**
     * An index outside data is ignored; the listener is not called.
     */
    fun setSelected(index: Int) {
        if (index in data.indices) {
            mCurrentSelected = index
            offset = 0f
            invalidate()
        }
    }

    fun getmCurrentSelected(): Int = mCurrentSelected

    fun setOnSelectListener(listener: (BoardCategoryBean.ResultBean) -> Unit) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The default height is five rows, leaving two rows visible above and below the selected
        // one.
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
                resolveSize((itemHeight * 5).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val centerY = height / 2f
        val centerX = width / 2f
        // Two one-pixel lines mark the top and bottom of the centre band.
        canvas.drawRect(0f, centerY - itemHeight / 2, width.toFloat(), centerY - itemHeight / 2 + 1, linePaint)
        canvas.drawRect(0f, centerY + itemHeight / 2 - 1, width.toFloat(), centerY + itemHeight / 2, linePaint)
        data.forEachIndexed { index, bean ->
            val rowY = centerY + (index - mCurrentSelected) * itemHeight + offset
            // Rows more than a row outside the view are skipped.
            if (rowY < -itemHeight || rowY > height + itemHeight) return@forEachIndexed
            val paint = if (index == mCurrentSelected) selectedPaint else textPaint
            val metrics = paint.fontMetrics
            // Subtracting half of ascent plus descent centres the text vertically on rowY.
            canvas.drawText(bean.categoryName ?: "", centerX, rowY - (metrics.ascent + metrics.descent) / 2, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (data.isEmpty()) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Stops a scrolling parent from taking over the vertical drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                lastY = event.y
                downY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                offset += event.y - lastY
                lastY = event.y
                // With itemHeight 100 and offset 130, the selection moves up one row and offset
                // becomes 30.
                while (offset > itemHeight / 2 && mCurrentSelected > 0) {
                    mCurrentSelected--
                    offset -= itemHeight
                }
                while (offset < -itemHeight / 2 && mCurrentSelected < data.size - 1) {
                    mCurrentSelected++
                    offset += itemHeight
                }
                // At the first or last row the loops stop, so the clamp limits overscroll to half
                // a row.
                offset = offset.coerceIn(-itemHeight / 2, itemHeight / 2)
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                if (Math.abs(event.y - downY) < touchSlop) {
                    // With height 500 and itemHeight 100, a tap at y 380 gives (380 - 250) / 100 =
                    // 1.3, which rounds to 1, so the row below the centre is picked.
                    val row = Math.round((event.y - height / 2f) / itemHeight)
                    mCurrentSelected = (mCurrentSelected + row).coerceIn(0, data.size - 1)
                    performClick()
                }
                offset = 0f
                invalidate()
                // Called on every release, after a tap or a drag, even when the selection did not
                // change.
                listener?.invoke(data[mCurrentSelected])
            }
            // A cancelled gesture keeps any rows already passed during the drag but does not
            // notify the listener.
            MotionEvent.ACTION_CANCEL -> {
                offset = 0f
                invalidate()
            }
        }
        return true
    }

    /**
     * Taps go through performClick, as accessibility services expect of views that handle touch.
     */
    override fun performClick(): Boolean = super.performClick()

    private fun dp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)

    private fun sp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, resources.displayMetrics)
}

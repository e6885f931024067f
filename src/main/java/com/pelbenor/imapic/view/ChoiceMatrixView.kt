/*
 * Lets the user mark a rectangle on the view by touch. On each touch-down, onTouchEvent decides
 * whether the gesture draws a new frame, moves the frame or drags one corner, and it snapshots the
 * frame into startFrame. Each move rebuilds `frame` from that snapshot and the finger position. On
 * lift, the new frame is either reported to the listener or rolled back to the snapshot. onDraw
 * darkens everything outside the frame and draws its border and corner dots. setNewView only
 * replaces the frame and redraws.
 */
package com.pelbenor.imapic.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * A frame drawn over a photo. Dragging on an empty spot draws a new frame, dragging inside the
 * frame moves it and dragging one of its corners resizes it; when the finger lifts, the listener
 * gets the frame's corners in this view's pixels. [setNewView] shows a frame given by the screen
 * (an area's bounds) without reporting it.
 */
class ChoiceMatrixView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface onImageDetailsSizeChangged {
        /**
         * [value1] and [value2] are the frame's width and height in pixels, [value3] what the
         * gesture did ([DRAW], [MOVE] or the corner index 0 to 3 that was dragged). [points] are the
         * corners: top-left, top-right, bottom-left, bottom-right, each as {x, y}.
         */
        fun onBorderSizeChangged(value1: Int, value2: Int, value3: Int, points: Array<FloatArray>)
    }

    private var listener: onImageDetailsSizeChangged? = null
    private val frame = RectF()
    private val startFrame = RectF()
    private var hasFrame = false
    /**
     * Holds NONE between gestures, DRAW, MOVE, or a corner index 0 to 3. Corner indices follow the
     * order of corners(), which is what the resize branch decodes.
     */
    private var mode = NONE
    private var downX = 0f
    private var downY = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * With handleRadius as 12dp, a touch grabs a corner within 24dp of it, and the dots are drawn
     * with a 6dp radius. At density 2 that is a 48 px grab distance and 12 px dots.
     */
    private val handleRadius = dp(12f)

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = dp(2f)
    }
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    /**
     * Black at alpha 0x66 (102 of 255), so the photo stays visible but dimmed outside the frame.
     */
    private val shadePaint = Paint().apply { color = 0x66000000 }

    fun setonImageDetailsSizeChangged(listener: onImageDetailsSizeChangged) {
        this.listener = listener
    }

    /**
     * clampFrame does nothing before the view has a size, so a frame set before layout is kept
     * unclamped.
     */
    fun setNewView(x: Float, y: Float, width: Float, height: Float) {
        frame.set(x, y, x + width, y + height)
        clampFrame()
        hasFrame = true
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                startFrame.set(frame)
                // Corners are tested before the inside of the frame, so a touch near a corner
                // resizes even when it is inside the frame. Without a frame, every touch draws. A
                // touch that is neither near a corner nor inside the frame starts a new frame.
                mode = if (!hasFrame) DRAW else corners().indexOfFirst {
                    Math.hypot((it[0] - downX).toDouble(), (it[1] - downY).toDouble()) <= handleRadius * 2
                }.let { corner -> if (corner >= 0) corner else if (frame.contains(downX, downY)) MOVE else DRAW }
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // The finger is kept inside the view, so drawn and resized frames never leave it.
                val x = event.x.coerceIn(0f, width.toFloat())
                val y = event.y.coerceIn(0f, height.toFloat())
                val dx = x - downX
                val dy = y - downY
                // A drawing gesture ignores movement under touchSlop on both axes, so a tap does
                // not replace the frame with a tiny one.
                if (mode == DRAW && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) return true
                when (mode) {
                    DRAW -> frame.set(minOf(downX, x), minOf(downY, y), maxOf(downX, x), maxOf(downY, y))
                    MOVE -> {
                        frame.set(startFrame)
                        // The shift is clamped to keep the whole frame inside the view. For
                        // example, with startFrame from x 10 to 110 in a 300 px wide view, dx is
                        // held between -10 and 190.
                        frame.offset(dx.coerceIn(-startFrame.left, width - startFrame.right),
                                dy.coerceIn(-startFrame.top, height - startFrame.bottom))
                    }
                    else -> {
                        // the dragged corner follows the finger, the opposite one stays
                        val ox = if (mode % 2 == 0) startFrame.right else startFrame.left
                        // Top-left (0) keeps the bottom-right corner fixed, and bottom-right (3)
                        // keeps the top-left corner fixed. Because min and max are taken, dragging
                        // past the opposite corner flips the frame instead of giving it a negative
                        // size. The mode still keeps the original corner index.
                        val oy = if (mode < 2) startFrame.bottom else startFrame.top
                        frame.set(minOf(ox, x), minOf(oy, y), maxOf(ox, x), maxOf(oy, y))
                    }
                }
                hasFrame = true
                invalidate()
                return true
            }
            MotionEvent.ACTION_UP -> {
                // A changed frame is reported only if both sides are at least touchSlop. A frame
                // that is too small is rolled back to startFrame. A tap that leaves a large enough
                // frame unchanged does neither.
                if (frame != startFrame && frame.width() >= touchSlop && frame.height() >= touchSlop) {
                    clampFrame()
                    // The size is truncated to whole pixels. The third argument tells the listener
                    // whether the frame was drawn, moved, or resized by a given corner.
                    listener?.onBorderSizeChangged(frame.width().toInt(), frame.height().toInt(), mode, corners())
                } else if (frame.width() < touchSlop || frame.height() < touchSlop) {
                    frame.set(startFrame)
                    hasFrame = !startFrame.isEmpty
                }
                mode = NONE
                invalidate()
                // Every lift counts as a click, so click listeners and accessibility see the
                // gesture.
                performClick()
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancelled gesture rolls back just as a too-small one does, and then falls
                // through to super.
                frame.set(startFrame)
                hasFrame = !startFrame.isEmpty
                mode = NONE
                invalidate()
            }
        }
        return super.onTouchEvent(event)
    }

    override fun performClick(): Boolean = super.performClick()

    override fun onDraw(canvas: Canvas) {
        if (!hasFrame) return
        val w = width.toFloat()
        val h = height.toFloat()
        // The top and bottom bands span the full width. The left and right bands cover only the
        // frame's height, so no area is darkened twice.
        canvas.drawRect(0f, 0f, w, frame.top, shadePaint)
        canvas.drawRect(0f, frame.bottom, w, h, shadePaint)
        canvas.drawRect(0f, frame.top, frame.left, frame.bottom, shadePaint)
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, shadePaint)
        canvas.drawRect(frame, borderPaint)
        corners().forEach { canvas.drawCircle(it[0], it[1], handleRadius / 2, handlePaint) }
    }

    /**
     * This order defines the corner indices: index % 2 == 0 is a left corner and index < 2 is a
     * top corner.
     */
    private fun corners(): Array<FloatArray> = arrayOf(
            floatArrayOf(frame.left, frame.top), floatArrayOf(frame.right, frame.top),
            floatArrayOf(frame.left, frame.bottom), floatArrayOf(frame.right, frame.bottom))

    private fun clampFrame() {
        if (width == 0 || height == 0) return
        frame.set(frame.left.coerceIn(0f, width.toFloat()), frame.top.coerceIn(0f, height.toFloat()),
                frame.right.coerceIn(0f, width.toFloat()), frame.bottom.coerceIn(0f, height.toFloat()))
    }

    private fun dp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)

    companion object {
        // The modes are negative so they can never clash with the corner indices 0 to 3.
        const val NONE = -3
        const val DRAW = -1
        const val MOVE = -2
    }
}

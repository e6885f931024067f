/*
 * Draws a radar chart from its public fields each time onDraw runs. Changing titles or data does
 * not redraw by itself. The axes come from the titles, and fewer than three titles draws nothing.
 * It paints lableCount nested outline polygons, fills the value polygon in a translucent colour
 * and writes each title just beyond its axis.
 */
package com.pelbenor.imapic.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/** The radar chart of a product's attributes in ProductDetailsActivity: one axis per title, [data] on a 0..[maxValue] scale. */
class RadarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var titles: Array<String> = emptyArray()
    var data: List<Float> = emptyList()
    var maxValue = 10f
    var valuePaintColor = Color.RED
    var mainPaintColor = Color.GRAY
    var strokeWidth = 2f
    var circleRadius = 2f
    var textPaintTextSize = 24f
    var innerAlpha = 0x80
    var lableCount = 5
    var isDrawLabels = true
    var isShowValueText = true
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDraw(canvas: Canvas) {
        val n = titles.size
        if (n < 3) return
        val cx = width / 2f; val cy = height / 2f; val r = min(cx, cy) * 0.75f
        // Axis i points at angle 2πi/n, clockwise from straight up, and f is a fraction of the
        // radius. With 4 titles, axis 1 points right and axis 2 points down.
        fun at(i: Int, f: Float) = Pair(cx + r * f * sin(2 * Math.PI * i / n).toFloat(), cy - r * f * cos(2 * Math.PI * i / n).toFloat())
        fun polygon(f: (Int) -> Float) = Path().apply { for (i in 0 until n) at(i, f(i)).let { (x, y) -> if (i == 0) moveTo(x, y) else lineTo(x, y) }; close() }
        paint.style = Paint.Style.STROKE; paint.strokeWidth = strokeWidth; paint.color = mainPaintColor
        for (level in 1..lableCount) canvas.drawPath(polygon { level.toFloat() / lableCount }, paint)
        // Missing values count as 0. A value above maxValue reaches past the outer ring.
        val values = polygon { i -> (data.getOrNull(i) ?: 0f) / maxValue }
        // The alpha is set after the colour because setting the colour also resets the alpha.
        paint.style = Paint.Style.FILL; paint.color = valuePaintColor; paint.alpha = innerAlpha
        canvas.drawPath(values, paint)
        paint.alpha = 0xFF; paint.textSize = textPaintTextSize; paint.textAlign = Paint.Align.CENTER; paint.color = mainPaintColor
        // Titles sit at 1.15 times the radius, centred on their point, with the point as the text
        // baseline.
        for (i in 0 until n) at(i, 1.15f).let { (x, y) -> canvas.drawText(titles[i], x, y, paint) }
    }
}

// Minimal stand-in for MPAndroidChart's BarChart, written for this project because the library
// is not served by any registry it can use. Only what LoadGraphActivity and
// ActivityLoadGraphBinding call.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.data.BarData

/**
 * Draws one bar per entry, spread evenly over the width by x, its height y scaled to the largest
 * y, with the entry's value written above it. It has no axes, legend or touch handling.
 */
class BarChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    class Description {
        var isEnabled = true
    }

    /** Kept for the caller; this stand-in draws no description. */
    val description = Description()

    var data: BarData? = null
        set(value) {
            field = value
            invalidate()
        }

    // Kept for the caller; this stand-in does not react to touch, so these change nothing.
    var isDragEnabled = true
    var isScaleEnabled = true
    var isDoubleTapToZoomEnabled = true
    fun setTouchEnabled(enabled: Boolean) {}
    fun setPinchZoom(enabled: Boolean) {}
    fun highlightValues(highs: Array<Any>?) {}

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val barData = data ?: return
        val set = barData.dataSet
        if (set.entries.isEmpty()) return

        // Each x unit gets an equal slot; the first and last bars sit half a slot from the edges.
        val minX = set.entries.minOf { it.x } - 0.5f
        val unit = width / (set.entries.maxOf { it.x } + 0.5f - minX)
        val halfBar = barData.barWidth * unit / 2f
        val maxY = set.entries.maxOf { it.y }

        paint.textSize = set.valueTextSize * resources.displayMetrics.density
        paint.typeface = set.valueTypeface
        // Room above the tallest bar for its value text.
        val top = paint.textSize * 1.5f
        val bottom = height.toFloat()

        for (entry in set.entries) {
            val center = (entry.x - minX) * unit
            val barTop = if (maxY > 0f) bottom - (bottom - top) * entry.y / maxY else bottom
            paint.color = set.color
            canvas.drawRect(center - halfBar, barTop, center + halfBar, bottom, paint)
            paint.color = set.valueTextColor
            val text = set.valueFormatter?.getFormattedValue(entry.y) ?: entry.y.toString()
            canvas.drawText(text, center, barTop - paint.textSize * 0.3f, paint)
        }
    }
}

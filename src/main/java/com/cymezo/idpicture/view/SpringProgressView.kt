/*
 * Draws a light track across the whole view and a blue rounded bar from its left edge; both
 * setters redraw, and the bar's length comes from the stored counts at draw time.
 */
package com.cymezo.idpicture.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A rounded bar filled to currentCount / maxCount.
 */
class SpringProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var maxCount = 100f
    private var currentCount = 0f

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFE4E7ED") }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF233CFF") }
    private val rect = RectF()

    fun setMaxCount(maxCount: Float) {
        this.maxCount = maxCount
        invalidate()
    }

    /** Counts above maxCount show a full bar. */
    fun setCurrentCount(currentCount: Float) {
        this.currentCount = currentCount.coerceAtMost(maxCount)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Half the height as corner radius gives fully rounded ends.
        val radius = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, trackPaint)
        if (maxCount > 0 && currentCount > 0) {
            // E.g. width 300 with 25 of 100 draws the bar to x 75; a max or count of zero or below
            // draws only the track.
            rect.right = width * currentCount / maxCount
            canvas.drawRoundRect(rect, radius, radius, progressPaint)
        }
    }
}

/*
 * Draws a countdown ring: a blurred glow, a gray track, and an accent arc that sweeps from the top
 * by degree, plus a filled centre circle that can hold a number. onSizeChanged fits the ring's
 * rectangle and the circle radius to the view, so it must run before drawing is meaningful.
 * startAnimation animates degree and the centre text's size and alpha, and each update calls
 * invalidate so onDraw repaints with the new values. reset restores the full ring with no text,
 * which shows at the next draw.
 */
package com.elvera.mugshot.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.elvera.mugshot.R
import com.elvera.mugshot.common.ColorUtils
import com.elvera.mugshot.common.DensityUtils

class RoundProgress @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val rect: RectF
    private val defaultStrokeWidth: Float
    /**
     * Sweep of the accent arc in degrees. The animator keeps it between 0 and 360, and 360 draws a
     * full ring.
     */
    private var degree: Float = 0.toFloat()

    private var radius: Float = 0.toFloat()

    private val pathPaint: Paint
    private val centerPaint: Paint
    private var filterOuter: BlurMaskFilter

    private var animator: Animator? = null
    private var text: String? = null
    /**
     * Alpha from 0 to 255 for the centre number, set by the text pulse.
     */
    private var textAlpha = 255

    init {
        rect = RectF()
        defaultStrokeWidth = DensityUtils.dp2px(5f)
        degree = 360f

        filterOuter = BlurMaskFilter(DensityUtils.dp2px(8f), BlurMaskFilter.Blur.OUTER)

        pathPaint = Paint()
        ColorUtils.initPaint(pathPaint)
        pathPaint.color = ColorUtils.getColor(context, R.color.Accent)
        pathPaint.style = Paint.Style.STROKE

        centerPaint = Paint()
        ColorUtils.initPaint(centerPaint)
        centerPaint.color = ColorUtils.getColor(context, R.color.black_4)
        centerPaint.style = Paint.Style.FILL
        centerPaint.textAlign = Paint.Align.CENTER
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        pathPaint.strokeWidth = defaultStrokeWidth

        val context = this.context
        pathPaint.color = ColorUtils.getColor(context, R.color.Accent)

        // The OUTER blur paints only outside the stroke, which gives a glow around the ring. It is
        // cleared before the next two arcs so they draw sharp.
        pathPaint.maskFilter = filterOuter
        canvas.drawArc(rect, 0f, 360f, false, pathPaint)

        pathPaint.maskFilter = null
        pathPaint.color = 0xFFCCCCCC.toInt()
        canvas.drawArc(rect, 0f, 360f, false, pathPaint)

        pathPaint.color = ColorUtils.getColor(context, R.color.Accent)
        // Starts at -90 degrees, which is 12 o'clock, and sweeps clockwise by degree over the gray
        // track drawn just before it.
        canvas.drawArc(rect, -90f, degree, false, pathPaint)

        val centerX = this.width / 2f
        val centerY = this.height / 2f
        centerPaint.color = ColorUtils.getColor(context, R.color.black_4)
        canvas.drawCircle(centerX, centerY, radius, centerPaint)
        if (text != null) {
            centerPaint.color = ColorUtils.getColor(context, R.color.Accent)
            centerPaint.alpha = textAlpha
            // Moving the baseline down by half of (descent + ascent), where ascent is negative,
            // centres the glyphs vertically on centerY.
            canvas.drawText(text!!, centerX, centerY - (centerPaint.descent() + centerPaint.ascent()) / 2, centerPaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        rect.set(0f, 0f, w.toFloat(), h.toFloat())
        val padding = DensityUtils.dp2px(16f)
        // The 16dp inset on every side leaves room for the blur glow outside the stroke.
        rect.inset(padding, padding)
        // The stroke is centred on the rectangle edge, so subtracting a full stroke width from the
        // diameter puts the circle's edge at the ring's inner edge.
        radius = (Math.min(rect.width(), rect.height()) - defaultStrokeWidth) / 2
    }

    fun reset() {
        degree = 360f
        text = null
    }

    fun startAnimation(current: Int, total: Int) {
        if (animator != null) {
            animator!!.cancel()
        }
        // The arc runs from (total-current)/total to (total-current+1)/total of a full turn. With
        // total 5 and current 5 it goes 0 to 0.2, which is 0 to 72 degrees. With current 1 it goes
        // 0.8 to 1.0, which is 288 to 360 degrees. So a falling count fills the ring.
        val per = 1f / total
        val start = (total - current) * per
        val end = (total - current + 1) * per
        val progressAnimator = ValueAnimator.ofFloat(start, end)
        progressAnimator.duration = 500
        progressAnimator.interpolator = DecelerateInterpolator()
        progressAnimator.addUpdateListener { animation ->
            degree = 360 * animation.animatedValue as Float
            invalidate()
        }
        progressAnimator.start()
        animator = progressAnimator

        text = current.toString()
        // The text pulse is not kept, so a later call only cancels the progress arc.
        val textAnimator = ValueAnimator.ofFloat(1f, 1.1f, 0f)
        textAnimator.duration = 1000
        textAnimator.interpolator = DecelerateInterpolator()
        textAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            // The value goes 1, then 1.1, then 0, so the text grows from 28dp to 30.8dp and then
            // shrinks to nothing. At 1.1 the alpha would be 280, and the min keeps it at 255
            // before it fades to 0.
            centerPaint.textSize = DensityUtils.dp2px(28 * value)
            textAlpha = Math.min((255 * value).toInt(), 255)
            invalidate()
        }
        textAnimator.start()
    }

}

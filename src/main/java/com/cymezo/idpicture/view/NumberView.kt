/*
 * Draws a measurement-style guide: a centred label, with a thin line running out from each side of
 * it and short thick segments near both ends, laid along the horizontal or vertical axis chosen by
 * the numberStyle attribute. The init block reads the style and label from XML and sets up both
 * paints. onDraw hands the canvas to drawLinesAndText, and setting text triggers a redraw. One
 * paint draws both the thin lines and the label, so its colour is switched between them on every
 * draw.
 */
package com.cymezo.idpicture.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.AppUtil
import com.cymezo.idpicture.util.enableSmoothPaint
import com.cymezo.idpicture.util.getColorCompat

class NumberView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {
    /**
     * Draws the thin lines at lineWidth and the centred label; its colour is reassigned during
     * each draw.
     */
    private val paintBold: Paint = Paint()
    /**
     * Draws the thick segments near each end at five times lineWidth, in a fixed colour set in
     * init.
     */
    private val paint: Paint = Paint()
    /**
     * Extra gap, in pixels, left between each side of the label and the start of the thin line.
     */
    private val boldLength: Int = AppUtil.dpToPx(30f)
    /**
     * Distance from each view edge at which the thick segments end.
     */
    private val linePadding: Float = AppUtil.dpToPx(32f).toFloat()
    private val style: Int
    private val textColor: Int
    private val textSize: Int
    private val lineColor: Int
    private val lineWidth: Float
    /**
     * Changing the label invalidates the view, so onDraw repaints it with the new text.
     */
    var text: String = ""
        set(value) {
            field = value
            invalidate()
        }

    private fun drawLinesAndText(canvas: Canvas) {
        val measuredHeight = measuredHeight.toFloat()
        val measuredWidth = measuredWidth.toFloat()
        val middleX = measuredWidth / 2
        val middleY = measuredHeight / 2
        // The baseline is placed at the centre plus this descent, taken from paintBold because
        // that paint carries the label's text size.
        val descent = paintBold.fontMetrics.descent
        // Thin lines stop this far from the centre: a label 40px wide with boldLength 60px gives
        // 20 + 60 = 80px, leaving a 160px gap around the text.
        val boldLineStartPadding = paintBold.measureText(text) / 2 + boldLength
        when(style) {
            STYLE_HORIZONTAL -> {
                // Lines start this far in from the left edge: half the height less half the thick
                // stroke, so a 40px-tall view with a 5px stroke starts at 17.5px.
                val topAndBottomGap = measuredHeight / 2 - paint.strokeWidth / 2
                // The line colour has to be set before the thin lines because the previous draw
                // left the text colour on this paint.
                paintBold.color = lineColor
                canvas.drawLine(topAndBottomGap, middleY, linePadding, middleY, paint)  // 가로 왼쪽
                canvas.drawLine(measuredWidth - linePadding, middleY, measuredWidth - topAndBottomGap, middleY, paint) // 가로 오른쪽
                canvas.drawLine(topAndBottomGap, middleY, middleX - boldLineStartPadding, middleY, paintBold)  // 가로 왼쪽
                canvas.drawLine(middleX + boldLineStartPadding, middleY, measuredWidth - topAndBottomGap, middleY, paintBold) // 가로 오른쪽
                paintBold.color = textColor
                canvas.drawText(text, middleX, middleY + descent, paintBold)    // 유동적인 텍스트
            }
            STYLE_VERTICAL -> {
                val topAndBottomGap = measuredWidth / 2 - paint.strokeWidth / 2
                paintBold.color = lineColor
                canvas.drawLine(middleX, topAndBottomGap, middleX, linePadding, paint)  // 세로 위쪽
                canvas.drawLine(middleX, measuredHeight - linePadding, middleX, measuredHeight - topAndBottomGap, paint)    // 세로 아래쪽
                canvas.drawLine(middleX, topAndBottomGap, middleX, middleY - boldLineStartPadding, paintBold)  // 세로 위쪽
                canvas.drawLine(middleX, middleY + boldLineStartPadding, middleX, measuredHeight - topAndBottomGap, paintBold)  // 세로 아래쪽
                paintBold.color = textColor
                // Rotating the canvas a quarter turn about the centre makes the horizontally
                // laid-out label read along the vertical line.
                canvas.rotate(90f, middleX, middleY)
                canvas.drawText(text, middleX, middleY + descent, paintBold)    // 유동적인 텍스트
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawLinesAndText(canvas)
    }

    init {
        paintBold.enableSmoothPaint(); paint.enableSmoothPaint()    // 기본 설정해주기
        val array = context.obtainStyledAttributes(attrs, R.styleable.NumberView)    // value 가져오기
        // The style attribute defaults to 1 (horizontal). Any value other than 1 or
        // 2 draws nothing.
        style = array.getInteger(R.styleable.NumberView_numberStyle, STYLE_HORIZONTAL)
        text = array.getString(R.styleable.NumberView_numberText) ?: ""
        // The TypedArray is recycled once both attributes are read; the colours and sizes below
        // are fixed values rather than XML attributes.
        array.recycle()
        textColor = context.getColorCompat(R.color.Text_1);     textSize = AppUtil.dpToPx(13f)
        lineColor = 0xFF34485E.toInt();         lineWidth = AppUtil.dpToPx(0.5f).toFloat()

        paintBold.textSize = textSize.toFloat()
        paintBold.strokeWidth = lineWidth
        paintBold.textAlign = Paint.Align.CENTER

        paint.color = 0xFF10154C.toInt()
        // Thick segments are five times the width of the thin lines.
        paint.strokeWidth = lineWidth * 5
    }

    companion object {
        private const val STYLE_HORIZONTAL = 1
        private const val STYLE_VERTICAL = 2
    }
}

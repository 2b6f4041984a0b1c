/*
 * Draws a fixed text prefix in front of the edited text and shifts the typed text right by the
 * prefix's width. onMeasure measures the prefix into prefixRect, getCompoundPaddingLeft adds that
 * width to the left padding, and onDraw paints the prefix inside the reserved space. A prefix set
 * with setPrefix gets its width at the next measure pass.
 */
package com.cymezo.idpicture.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class PrefixEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet) : AppCompatEditText(context, attrs) {
    private var prefix: String = ""
    private val prefixRect: Rect = Rect()
    override fun getCompoundPaddingLeft(): Int {
        return super.getCompoundPaddingLeft() + prefixRect.width()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The x position is the padding without the prefix width, so the prefix sits in the gap
        // that the overridden padding reserves.
        canvas.drawText(prefix, super.getCompoundPaddingLeft().toFloat(), baseline.toFloat(), paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        paint.getTextBounds(prefix, 0, prefix.length, prefixRect)
        if (prefix.length > 0) {
            // One space width is added so the prefix does not touch the typed text, and only for a
            // non-empty prefix, so an empty one reserves zero width.
            prefixRect.right += paint.measureText(" ").toInt()
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setPrefix(s: String) {
        this.prefix = s
    }
}

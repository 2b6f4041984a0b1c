/*
 * Draws a colour swatch as a rounded rectangle filled with a two-colour diagonal gradient,
 * optionally drawn over a rounded border, and shows the view's own image only while checked.
 * Colours and border sizes come from styled attributes in the constructor, and setColors can
 * replace them later. onSizeChanged fixes the drawing rectangle and rebuilds the shader, and
 * onDraw reads the shared rectangle, paints and checked flag. check and uncheck only flip the flag
 * and request a redraw.
 */
package com.cymezo.idpicture.view.colorlist

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatImageView
import com.cymezo.idpicture.R

class RoundGradientView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0

) : AppCompatImageView(context, attrs, defStyleAttr) {
    private var viewCache: HashMap<Int, View?>? = null

    private val ff = 255

    private var viewWidth = 0
    private var viewHeight = 0
    private var checked = false
    private val paint = Paint()
    private var colorRect = RectF()
    private val boundsPaint = Paint()

    private var begin = 0
    private var end = 0
    private var uncheckBoundsColor = 0
    private var uncheckBoundsColorSet = false
    private var boundsColor = 0
    private var boundsColorSet = false
    private var boundsWidth = 0f
    private var boundsSize = 0f

    private var hasRoundBounds = false

    init {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // Attributes are read by raw index into the styleable array, so the indexes must match its
        // order.
        val a =
            context.obtainStyledAttributes(attrs, R.styleable.RoundGradientView)
        begin = a.getColor(5, Color.WHITE)
        end = a.getColor(4, Color.WHITE)
        uncheckBoundsColor = a.getColor(
            1,
            Color.BLACK
        )
        // Black stands for "not given", so a black entry from XML is still replaced by a
        // calculated colour in setColors.
        uncheckBoundsColorSet =
            uncheckBoundsColor != Color.BLACK // do not calculate, it is specified
        boundsColor = a.getColor(0, Color.BLACK)
        boundsColorSet = boundsColor != Color.BLACK // do not calculate, it is specified
        boundsWidth =
            a.getDimensionPixelSize(3, 0).toFloat()
        boundsSize =
            a.getDimensionPixelSize(2, 2).toFloat()
        a.recycle()
        hasRoundBounds = boundsSize > 0
        paint.isAntiAlias = true
        boundsPaint.isAntiAlias = true
    }

    private fun createShader() {
        // The gradient runs from the top-right corner (begin) to the bottom-left corner (end) of
        // colorRect, so it has to be rebuilt whenever the rectangle or the colours change.
        val shader = LinearGradient(
            colorRect.right,
            colorRect.top,
            colorRect.left,
            colorRect.bottom,
            begin,
            end,
            Shader.TileMode.CLAMP
        )
        paint.shader = shader
        invalidate()
    }

    /**
     * Moves each channel of begin halfway to 255, e.g. 0xFF3366CC gives 153, 178, 229, which is
     * 0xFF99B2E5; if all three exceed 223 the lighter colour is replaced by grey.
     */
    private fun calculateDefaultBoundsColor(): Int {

        val red = (Color.red(begin) + ff) / 2
        val green = (Color.green(begin) + ff) / 2
        val blue = (Color.blue(begin) + ff) / 2
        return if (red > 223 && green > 223 && blue > 223)
            0xFFCCCCCC.toInt() // too small difference, so grey is default
        else
            (ff shl 24) + (red shl 16) + (green shl 8) + blue
    }

    override fun onDraw(canvas: Canvas) {
        if (hasRoundBounds) {
            boundsPaint.color = if (checked) boundsColor else uncheckBoundsColor
            boundsPaint.strokeWidth = boundsWidth
            boundsPaint.color = if (checked) boundsColor else uncheckBoundsColor
            boundsPaint.style = Paint.Style.FILL_AND_STROKE
            // FILL_AND_STROKE reaches half the stroke width past colorRect, so the border shows as
            // a ring around the gradient drawn on the same rectangle next.
            canvas.drawRoundRect(
                colorRect, boundsSize,
                boundsSize,
                boundsPaint
            )
        }

        canvas.drawRoundRect(
            colorRect, boundsSize,
            boundsSize,
            paint
        )

        // The image drawable is drawn only in the checked state, on top of the gradient.
        if (checked) {
            super.onDraw(canvas)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h

        val strokeWidth = boundsWidth
        // Width 100, no padding and boundsWidth 4 give a rectangle from 4 to 96, which leaves room
        // for the border stroke.
        colorRect[paddingLeft.toFloat(), paddingTop.toFloat(), (viewWidth - paddingRight).toFloat()] =
            (viewHeight - paddingBottom).toFloat()
        colorRect.inset(strokeWidth, strokeWidth)
        createShader()
    }


    internal fun uncheck() {
        checked = false
        invalidate()
    }

    internal fun check(shouldScale: Boolean = false) {
        checked = true
        invalidate()
    }



    internal fun setColors(
        begin: Int = this.begin,
        end: Int = this.end
    ) {
        this.begin = begin
        this.end = end
        // The drawable is tinted black on a white start colour and white otherwise, so it stays
        // visible.
        drawable?.setTint(if (begin == Color.WHITE) Color.BLACK else Color.WHITE)
        createShader()
        // Unless set in XML, the border colours follow the new start colour, but a white start
        // always gets grey borders, even over XML values.
        if (begin != Color.WHITE) {
            if (!boundsColorSet) boundsColor = calculateDefaultBoundsColor()
            if (!uncheckBoundsColorSet) uncheckBoundsColor = calculateDefaultBoundsColor()
        } else { // white gets grey bounds
            boundsColor = 0xFFCCCCCC.toInt()
            uncheckBoundsColor = 0xFFCCCCCC.toInt()
        }
    }

    /**
     * The map is created on first use; a null lookup result is stored but still counts as a miss,
     * so it is looked up again next time.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var v = viewCache!![id]
        if (v == null) {
            v = findViewById(id)
            viewCache!![id] = v
        }
        return v
    }

    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }

    }
}

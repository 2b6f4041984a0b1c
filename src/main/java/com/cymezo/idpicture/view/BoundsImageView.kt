package com.cymezo.idpicture.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.AppUtil
import kotlin.math.roundToInt

/**
 * Inflates edit_image_layout into this view; every lookup below uses ids from that layout.
 */
class BoundsImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        inflate(context, R.layout.edit_image_layout, this)
    }

    /**
     * Minimum gap of 40dp kept on every side of the image, converted to pixels once.
     */
    private val minMargin = AppUtil.dpToPx(40f)

    fun set(x: Int, y: Int, x1: Int, y1: Int) {
        // Posted so the measured size is known; before the first layout measuredWidth and
        // measuredHeight are 0.
        post { calculateRect(x, y, x1, y1) }
    }

    // Adds margins on the wider side so the image keeps the given aspect ratio inside the view.
    private fun calculateRect(xSize: Int, ySize: Int, xSizeMm: Int, ySizeMm: Int) {
        val xp = measuredWidth - minMargin * 2
        val yp = measuredHeight - minMargin * 2

        // t1 is the width-to-height ratio of the free area, t2 that of the image; ySize of 0 makes
        // t2 infinite.
        val t1 = xp * 1f / yp
        val t2 = xSize * 1f / ySize

        var xix = 0
        var xiy = 0

        // Only one axis gets extra margin: vertical when t1 < t2, otherwise horizontal.
        if (t1 < t2) {
            xiy = ((t2 - t1) * yp / (2 * t2)).toInt()
        } else {
            xix = ((t1 - t2) * yp / 2).toInt()
        }
        findViewById<NumberView>(R.id.xSize).text = "$xSize px"
        findViewById<NumberView>(R.id.ySize).text = "$ySize px"

        findViewById<NumberView>(R.id.xSize2).text = "$xSizeMm mm"
        findViewById<NumberView>(R.id.ySize2).text = "$ySizeMm mm"

        val left = xix + minMargin
        val top = xiy + minMargin

        val v = findViewById<ImageView>(R.id.image)
        val p = v.layoutParams as LayoutParams
        // Opposite margins are equal, so the image stays centred.
        p.leftMargin = left
        p.topMargin = top
        p.rightMargin = left
        p.bottomMargin = top
        // Assigning layoutParams again requests a new layout, so the new margins take effect.
        findViewById<ImageView>(R.id.image).layoutParams = p
    }

    /**
     * Shows the spec's size: millimetres as given, pixels from them at the spec's dpi (25.4 mm to
     * the inch). Without a width, height or dpi the labels are hidden. bgColor ("#RRGGBB"), when
     * given and valid, outlines the image area in that colour.
     */
    fun setSpecBounds(widthMm: Int?, heightMm: Int?, dpi: Int?, bgColor: String?) {
        if (widthMm == null || heightMm == null || dpi == null || widthMm <= 0 || heightMm <= 0 || dpi <= 0) {
            setVis(false)
            return
        }
        setVis(true)
        set((widthMm * dpi / INCH_2_MM).roundToInt(), (heightMm * dpi / INCH_2_MM).roundToInt(), widthMm, heightMm)
        val color = bgColor?.let { runCatching { Color.parseColor(it) }.getOrNull() }
        findViewById<ImageView>(R.id.image).background = color?.let {
            GradientDrawable().apply { setStroke(AppUtil.dpToPx(1f), it) }
        }
    }

    fun setImage(bitmap: Bitmap) {
        findViewById<ImageView>(R.id.image).setImageBitmap(bitmap)
    }

    fun setVis(isvisviable: Boolean) {
        if (isvisviable) {
            findViewById<NumberView>(R.id.xSize).visibility = View.VISIBLE
            findViewById<NumberView>(R.id.ySize).visibility = View.VISIBLE

            findViewById<NumberView>(R.id.xSize2).visibility = View.VISIBLE
            findViewById<NumberView>(R.id.ySize2).visibility = View.VISIBLE
        } else {
            findViewById<NumberView>(R.id.xSize).visibility = View.GONE
            findViewById<NumberView>(R.id.ySize).visibility = View.GONE

            findViewById<NumberView>(R.id.xSize2).visibility = View.GONE
            findViewById<NumberView>(R.id.ySize2).visibility = View.GONE
        }
    }
}

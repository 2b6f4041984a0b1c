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

    fun setSizes(widthPx: Int, heightPx: Int, widthMm: Int, heightMm: Int) {
        // Posted so the measured size is known; before the first layout measuredWidth and
        // measuredHeight are 0.
        post { calculateRect(widthPx, heightPx, widthMm, heightMm) }
    }

    // Adds margins on the wider side so the image keeps the given aspect ratio inside the view.
    private fun calculateRect(xSize: Int, ySize: Int, xSizeMm: Int, ySizeMm: Int) {
        val freeWidth = measuredWidth - minMargin * 2
        val freeHeight = measuredHeight - minMargin * 2

        // freeRatio is the width-to-height ratio of the free area, imageRatio that of the image;
        // ySize of 0 makes imageRatio infinite.
        val freeRatio = freeWidth * 1f / freeHeight
        val imageRatio = xSize * 1f / ySize

        var extraMarginX = 0
        var extraMarginY = 0

        // Only one axis gets extra margin: vertical when freeRatio < imageRatio, otherwise
        // horizontal.
        if (freeRatio < imageRatio) {
            extraMarginY = ((imageRatio - freeRatio) * freeHeight / (2 * imageRatio)).toInt()
        } else {
            extraMarginX = ((freeRatio - imageRatio) * freeHeight / 2).toInt()
        }
        findViewById<NumberView>(R.id.xSize).text = "$xSize px"
        findViewById<NumberView>(R.id.ySize).text = "$ySize px"

        findViewById<NumberView>(R.id.xSize2).text = "$xSizeMm mm"
        findViewById<NumberView>(R.id.ySize2).text = "$ySizeMm mm"

        val left = extraMarginX + minMargin
        val top = extraMarginY + minMargin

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
            setSizeLabelsVisible(false)
            return
        }
        setSizeLabelsVisible(true)
        setSizes((widthMm * dpi / INCH_2_MM).roundToInt(), (heightMm * dpi / INCH_2_MM).roundToInt(), widthMm, heightMm)
        val color = bgColor?.let { runCatching { Color.parseColor(it) }.getOrNull() }
        findViewById<ImageView>(R.id.image).background = color?.let {
            GradientDrawable().apply { setStroke(AppUtil.dpToPx(1f), it) }
        }
    }

    fun setImage(bitmap: Bitmap) {
        findViewById<ImageView>(R.id.image).setImageBitmap(bitmap)
    }

    fun setSizeLabelsVisible(visible: Boolean) {
        if (visible) {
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

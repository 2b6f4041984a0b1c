/*
 * Shows a bitmap in an inflated layout and sets margins on the image child so the image keeps the
 * bitmap's aspect ratio inside this view. Callers pass the bitmap to setImage and its dimensions
 * to requestUpdateMargins. That method posts updateMargins, which reads the measured size of this
 * view when it runs. Child lookups go through a per-instance id-keyed cache that clearCache
 * empties.
 */
package com.cymezo.idpicture.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.view.colorlist.RoundRectImageView

class CutBoundsImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {


    init {
        inflate(context, R.layout.edit_image_layout_cut, this)
    }

    private val minMargin = 0

    /**
     * Compares the two aspect ratios to choose which axis to fill, then centers the image along
     * the other axis with equal margins. For example, a 1000x1000 view and a 2000x1000 bitmap give
     * ratios 1.0 < 2.0. That fills the width, so the top and bottom margins are (1000 - 500) / 2 =
     * 250 and the side margins are 0.
     */
    private fun updateMargins(bitmapWidth: Int, bitmapHeight: Int) {
        val width = measuredWidth - minMargin * 2
        val height = measuredHeight - minMargin * 2
        val rect = width * 1f / height
        val sourceRect = bitmapWidth * 1f / bitmapHeight
        LogUtil.d("$width:$height")
        LogUtil.d("$bitmapWidth:$bitmapHeight")
        val (h, v) = if (rect < sourceRect) {
            // fill width
            0 to ((height - width / sourceRect) / 2).toInt()
        } else {
            // fill height
            ((width - height * sourceRect) / 2).toInt() to 0
        }
        val newH = h + minMargin
        val newV = v + minMargin
        LogUtil.d("$newH:$newV")
        val layout = findCachedView<RoundRectImageView>(R.id.image).layoutParams
            as ConstraintLayout.LayoutParams
        layout.leftMargin = newH
        layout.rightMargin = newH
        layout.topMargin = newV
        layout.bottomMargin = newV
        // Assigning the params back is what makes the changed margins apply on the next layout.
        findCachedView<RoundRectImageView>(R.id.image).layoutParams = layout
    }

    fun requestUpdateMargins(x: Int, y: Int) {
        post(updateMarginTask(x, y))
    }

    private fun updateMarginTask(
        bitmapWidth: Int,
        bitmapHeight: Int
    ) = Runnable {
        updateMargins(bitmapWidth, bitmapHeight)
    }


    private val viewCache = mutableMapOf<Int, View>()

    fun setImage(bitmap: Bitmap) {
        findCachedView<RoundRectImageView>(R.id.image).setImageBitmap(bitmap)
    }

    private fun <T : View> findCachedView(id: Int): T {
        return viewCache.getOrPut(id) {
            findViewById(id)
        } as T
    }

    fun clearCache() {
        viewCache.clear()
    }
}

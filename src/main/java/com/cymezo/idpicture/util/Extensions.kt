/*
 * Turns on anti-aliasing, bitmap filtering and dithering for a given Paint.
 */
package com.cymezo.idpicture.util

import android.graphics.Paint

object Extensions {

    @JvmStatic
    fun enableSmoothPaint(paint: Paint) {
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        paint.isDither = true
    }
}

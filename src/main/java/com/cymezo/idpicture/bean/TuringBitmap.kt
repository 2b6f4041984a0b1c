/*
 * Holds a nullable bitmap; toBitmap returns it unchanged.
 */
package com.cymezo.idpicture.bean

import android.graphics.Bitmap

data class TuringBitmap(val bitmap: Bitmap? = null) {
    fun toBitmap(): Bitmap? = bitmap
}

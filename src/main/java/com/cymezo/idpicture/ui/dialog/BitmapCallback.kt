/*
 * Reports the outcome of producing a Bitmap: either the bitmap or the failure.
 */
package com.cymezo.idpicture.ui.dialog

import android.graphics.Bitmap

interface BitmapCallback {
    fun onSuccess(bitmap: Bitmap)

    fun onError(e: Throwable)
}

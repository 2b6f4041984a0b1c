package com.cymezo.idpicture.util

import android.graphics.Bitmap

/**
 * Told once whether an image loaded.
 */
interface ImageLoaderListener {
    fun onBitmapLoaded(bitmap: Bitmap)

    fun onLoadFailed(throwable: Throwable?)
}

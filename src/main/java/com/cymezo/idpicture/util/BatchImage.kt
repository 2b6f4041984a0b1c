package com.cymezo.idpicture.util

import android.graphics.Bitmap

/**
 * The batch job's results: the processed photos in the order they finished, and the server keys
 * of those photos that go into the batch order.
 */
object BatchImage {

    val images = ArrayList<Bitmap>()

    val selectedImages = ArrayList<String>()
}

package com.cymezo.idpicture.util

import android.graphics.Bitmap
import com.cymezo.idpicture.bean.CartoonPersonBeanItem

/**
 * The cartoon job: the picked photo, the URL it was uploaded to, the chosen style and the cartoon
 * the backend drew from it.
 */
object CartoonImage {

    /** The picked photo as picked, shown while comparing. */
    var originalBitmap: Bitmap? = null

    /** The picked photo to upload; once a cartoon arrives, that cartoon. */
    var bitmap: Bitmap? = null

    /** The key of the drawn cartoon on the server; null until one arrives. */
    var cutImage: String? = null

    /** The URL the photo was uploaded to; null until uploaded. */
    var imagePath: String? = null

    var style: CartoonPersonBeanItem? = null

    /** The drawn cartoon, or null while none has arrived for this photo. */
    val cartoonBitmap: Bitmap?
        get() = if (cutImage == null) null else bitmap

    /** Starts a new job with the picked photo; the earlier upload, style and cartoon are dropped. */
    fun cacheBitmap(bitmap: Bitmap) {
        originalBitmap = bitmap
        this.bitmap = bitmap
        cutImage = null
        imagePath = null
        style = null
    }
}

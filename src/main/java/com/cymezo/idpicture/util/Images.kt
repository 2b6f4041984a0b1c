package com.cymezo.idpicture.util

import android.graphics.Bitmap

/**
 * The photo of the current job and its mask (the cut-out of the person).
 */
object Images {

    var photo: Bitmap? = null

    var mask: Bitmap? = null

    fun setPhotoAndMask(photo: Bitmap?, mask: Bitmap?) {
        this.photo = photo
        this.mask = mask
    }

    /**
     * The photo to save: the beautified one that NewImages composed when [isBeautify] and there
     * is one, else the photo itself. Null before a photo is set.
     */
    fun createBitmap(isBeautify: Boolean): Bitmap? {
        val source = (if (isBeautify) NewImages.currentBitmap else null) ?: photo ?: return null
        return source.copy(Bitmap.Config.ARGB_8888, false)
    }
}

package com.cymezo.idpicture.util

import android.graphics.Bitmap
import com.cymezo.idpicture.App
import com.cymezo.idpicture.bean.photo.Backdrop
import com.cymezo.idpicture.bean.photo.PhotoSpec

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

    /**
     * The photo on the backdrop's gradient, with [text] as caption below it when not empty. With
     * [scaleToSpec] the photo is first scaled to the spec's pixels. Needs a photo.
     */
    fun createImage(backdrop: Backdrop, spec: PhotoSpec, text: String?, scaleToSpec: Boolean): Bitmap =
        BitmapUtil.composeFinalPhoto(null, person(spec, scaleToSpec), backdrop, spec, text, App.instance)

    /** As [createImage], on the backdrop's own picture [back] instead of its gradient. */
    fun createBackdropImage(back: Bitmap, backdrop: Backdrop, spec: PhotoSpec, text: String?, scaleToSpec: Boolean): Bitmap =
        BitmapUtil.composeFinalPhoto(back, person(spec, scaleToSpec), backdrop, spec, text, App.instance)

    private fun person(spec: PhotoSpec, scaleToSpec: Boolean): Bitmap =
        if (scaleToSpec) BitmapUtil.scaleExact(spec.widthPx, spec.heightPx, photo!!) else photo!!
}

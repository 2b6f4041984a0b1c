package com.cymezo.idpicture.util

import android.graphics.Bitmap

/**
 * The images of a profile-photo job: the picked photo, the cut the backend made of it with its
 * preview, and the spec the cut was made for.
 */
object EditNewImage {

    /** The picked photo; a crop replaces it. */
    var result: Bitmap? = null

    /** The cut photo as the backend made it. */
    var original: Bitmap? = null

    /** The backend's preview of the cut. */
    var preview: Bitmap? = null

    var cutSpec: String? = null

    var cutId: Int? = null

    /** What the crop screen crops: the cut when there is one, else the picked photo. */
    fun getCropBitmap(): Bitmap? = original ?: result

    /** What the crop screen shows around the crop frame. */
    fun getContentBitmap(): Bitmap? = preview

    fun setCroppedBitmap(bitmap: Bitmap) {
        result = bitmap
    }
}

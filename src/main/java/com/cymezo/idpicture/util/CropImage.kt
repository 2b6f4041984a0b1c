package com.cymezo.idpicture.util

import android.graphics.Bitmap
import com.cymezo.idpicture.bean.photo.PhotoSpec

/**
 * The photo of a crop job (a plain photo or an ID card) and the key it got when uploaded, kept
 * until the next pick clears them.
 */
object CropImage {

    /** Width to height of an ID card, 85.6 mm x 54 mm. */
    private const val CARD_RATIO = 85.6f / 54f

    /** The photo to crop. */
    var bitmap: Bitmap? = null

    /** True when the photo shows an ID card. */
    var isCard: Boolean? = null

    /** Key of the uploaded photo; set once, so the photo goes up only once. */
    var uploadedKey: String? = null

    /** What a photo tool made of the photo (cropped or on a new background), to be saved. */
    var result: Bitmap? = null

    /** Key of the uploaded [result], which the cut order names. */
    var resultKey: String? = null

    fun clearCache() {
        bitmap = null
        isCard = null
        uploadedKey = null
        result = null
        resultKey = null
    }

    /** The photo as it is; null before one is set. */
    fun cropPhoto(): Bitmap? = bitmap

    /** The middle of the photo at the card's proportions; null before a photo is set. */
    fun cropCard(): Bitmap? = bitmap?.let { centerCrop(it, CARD_RATIO) }

    /** The middle of the photo at the spec's proportions, scaled to the spec's pixels. */
    fun cropSpec(spec: PhotoSpec): Bitmap {
        val photo = bitmap!!
        val cropped = centerCrop(photo, spec.widthPx.toFloat() / spec.heightPx)
        return BitmapUtil.scaleExact(spec.widthPx, spec.heightPx, cropped)
    }

    /** Key of the uploaded result, as the cut order names it. */
    fun getImagePath(): String? = resultKey

    /** File name part of the uploaded result's key. */
    fun getImageName(): String? = resultKey?.substringAfterLast('/')

    /** True for a card, whose order is cut from a card photo. */
    fun getCropFlag(): Boolean = isCard == true

    // Keeps the full width or the full height, whichever gives the ratio, around the centre.
    private fun centerCrop(src: Bitmap, ratio: Float): Bitmap {
        val w = src.width
        val h = src.height
        return if (w.toFloat() / h > ratio) {
            val cw = (h * ratio).toInt()
            Bitmap.createBitmap(src, (w - cw) / 2, 0, cw, h)
        } else {
            val ch = (w / ratio).toInt()
            Bitmap.createBitmap(src, 0, (h - ch) / 2, w, ch)
        }
    }
}

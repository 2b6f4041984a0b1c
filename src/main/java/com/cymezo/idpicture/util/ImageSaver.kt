/*
 * Builds a bitmap, rejects it as undrawn on Samsung and Huawei devices, and otherwise stores it as
 * Base64 in the cache. createAndSaveBitmap runs the guard before encoding, so an undrawn bitmap
 * throws and nothing is written. isBlankBitmap samples ten random pixels first and falls back to a
 * full scan.
 */
package com.cymezo.idpicture.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import com.cymezo.idpicture.bean.photo.PhotoSpec
import java.util.Random

class ImageSaver(private val context: Context, private val spec: PhotoSpec) {
    private fun ensureDrawn(bitmap: Bitmap) {
        if (isSpecialDevice() && isBlankBitmap(bitmap)) {
            throw RuntimeException("bitmap not drawn")
        }
    }

    private fun createAndSaveBitmap(isBeautify: Boolean): Bitmap {
        val bitmap = Images.createBitmap(isBeautify)!!
        ensureDrawn(bitmap)
        val base64 = FileUtil.bitmapToBase64(bitmap, spec)
        FileUtil.writeStringToCache(context, base64, "orgString64")
        return bitmap
    }

    /**
     * 既没有不透明像素又没有非白色像素时视为未绘制，先随机抽样再逐个检查
     */
    private fun isBlankBitmap(bitmap: Bitmap): Boolean {
        // The bitmap is not blank only if some pixel is opaque and some pixel differs from
        // Color.WHITE, possibly different pixels. So an all-transparent or all-white bitmap counts
        // as blank.
        val w = bitmap.width
        val h = bitmap.height
        val random = Random()
        var hasOpaque = false
        var hasColored = false
        repeat(10) {
            // nextInt throws IllegalArgumentException when the width or height is 0. Samples may
            // repeat, and the flags they set carry into the full scan.
            val x = random.nextInt(w)
            val y = random.nextInt(h)
            val pixel = bitmap.getPixel(x, y)
            if (!hasOpaque && isOpaque(pixel)) {
                hasOpaque = true
            }
            if (!hasColored && isPixelSet(pixel)) {
                hasColored = true
            }
            if (hasOpaque && hasColored) {
                return false
            }
        }
        for (x in 0 until w) {
            for (y in 0 until h) {
                val pixel = bitmap.getPixel(x, y)
                if (!hasOpaque && isOpaque(pixel)) {
                    hasOpaque = true
                }
                if (!hasColored && isPixelSet(pixel)) {
                    hasColored = true
                }
                if (hasOpaque && hasColored) {
                    return false
                }
            }
        }
        return true
    }

    private fun isOpaque(pixel: Int): Boolean =
        !(isTransparent(pixel))

    private fun isTransparent(pixel: Int): Boolean {
        // Alpha sits in the top byte. 0x00FFFFFF has alpha 0, so it is transparent, yet it still
        // counts as set because only 0xFFFFFFFF equals Color.WHITE.
        return (pixel shr 24 and 0xff) == 0
    }

    private fun isPixelSet(pixel: Int) = pixel != Color.WHITE


    private fun isSpecialDevice() = isSamsungDevice() || isHuaweiDevice()

    private fun isHuaweiDevice() = Build.BRAND.lowercase() == "huawei"
            || Build.MANUFACTURER.lowercase() == "huawei"

    private fun isSamsungDevice() = Build.BRAND.lowercase() == "samsung"
            || Build.MANUFACTURER.lowercase() == "samsung"
            || Build.MODEL.lowercase().startsWith("sm-j")
}

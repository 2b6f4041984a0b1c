/*
 * Writes each bitmap it is given to one fixed cache file as PNG, through BitmapUtil.saveBitmap.
 */
package com.cymezo.idpicture.ui.activity.information

import android.graphics.Bitmap
import com.cymezo.idpicture.util.BitmapUtil
import java.io.File

internal class CacheBitmapSaver(private val cacheFile: File) : (Bitmap) -> Unit {
    override fun invoke(it: Bitmap) {
        BitmapUtil.saveBitmap(it, cacheFile, Bitmap.CompressFormat.PNG)
    }
}

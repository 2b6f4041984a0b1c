/*
 * Wraps a URL in a Callable whose call downloads and returns that URL's Bitmap.
 */
package com.cymezo.idpicture.ui.activity.webinfo

import android.graphics.Bitmap

import com.cymezo.idpicture.util.FileUtil

import java.util.concurrent.Callable

internal class UrlBitmapLoader(private val url: String) : Callable<Bitmap> {
  override fun call(): Bitmap {
    return FileUtil.downloadBitmap(url)
  }
}

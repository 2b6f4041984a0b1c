package com.elvera.mugshot.ui.activity.webinfo

import android.graphics.Bitmap

import com.elvera.mugshot.util.ImageDownloader

import java.util.concurrent.Callable

internal class UrlBitmapLoader(private val url: String) : Callable<Bitmap> {
  override fun call(): Bitmap {
    return ImageDownloader.download(url)
  }
}

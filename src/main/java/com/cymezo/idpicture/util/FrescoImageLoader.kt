package com.cymezo.idpicture.util

import android.content.Context
import android.graphics.Bitmap
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Loads pictures by URL for lists and the customer-service chat: off the main thread, kept in
 * ImageLoader's memory cache once loaded.
 */
class FrescoImageLoader(private val context: Context) : UnicornImageLoader {

    override fun loadImage(url: String, width: Int, height: Int, loaderListener: ImageLoaderListener) {
        Observable.fromCallable { ImageLoader.loadBitmap(url) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                ImageLoader.cache.put(url, it)
                loaderListener.onBitmapLoaded(it)
            }, { loaderListener.onLoadFailed(it) })
    }

    /** The picture if it was loaded before, else null. */
    override fun loadBitmap(url: String, width: Int, height: Int): Bitmap? = ImageLoader.cache.get(url)
}

package com.cymezo.idpicture.util

import android.content.Context
import android.graphics.Bitmap
import android.util.LruCache
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Loads pictures by URL for lists and the customer-service chat: off the main thread, kept in
 * memory once loaded.
 */
class FrescoImageLoader(private val context: Context) : UnicornImageLoader {

    override fun loadImage(url: String, width: Int, height: Int, loaderListener: ImageLoaderListener) {
        Observable.fromCallable { ImageLoader.loadBitmap(url) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                cache.put(url, it)
                loaderListener.onBitmapLoaded(it)
            }, { loaderListener.onLoadFailed(it) })
    }

    /** The picture if it was loaded before, else null. */
    override fun loadBitmap(url: String, width: Int, height: Int): Bitmap? = cache.get(url)

    companion object {
        private val cache = LruCache<String, Bitmap>(64)
    }
}

package com.cymezo.idpicture.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore
import android.util.LruCache
import android.widget.ImageView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream

/**
 * Loads images from URLs off the main thread. Each load joins [disposable], so clearing it stops
 * the loads of a screen. With [useCache], loaded bitmaps are kept in memory by URL.
 */
class ImageLoader @JvmOverloads constructor(
    private val disposable: CompositeDisposable,
    private val useCache: Boolean = true
) {

    fun load(url: String) = Request(url)

    inner class Request(private val url: String) {
        private var placeholder: Drawable? = null
        private var onLoaded: ((Bitmap) -> Unit)? = null
        private var onShown: (() -> Unit)? = null
        private var onFailed: (() -> Unit)? = null

        fun placeholder(drawable: Drawable) = apply { placeholder = drawable }

        /** [action] runs on the IO thread with the loaded bitmap, before it is shown. */
        fun onBitmapLoaded(action: (Bitmap) -> Unit) = apply { onLoaded = action }

        /** [action] runs on the main thread once the bitmap is shown. */
        fun onShown(action: () -> Unit) = apply { onShown = action }

        /** [action] runs on the main thread when the bitmap can't be loaded. */
        fun onError(action: () -> Unit) = apply { onFailed = action }

        fun into(view: ImageView) {
            placeholder?.let { view.setImageDrawable(it) }
            disposable.add(Observable.fromCallable {
                (if (useCache) cache.get(url) else null) ?: loadBitmap(url).also {
                    if (useCache) cache.put(url, it)
                }
            }
                .doOnNext { onLoaded?.invoke(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // On failure the placeholder stays.
                .subscribe({ view.setImageBitmap(it); onShown?.invoke() }, { LogUtil.e(it); onFailed?.invoke() }))
        }
    }

    companion object {
        /** Up to 16 MB of bitmaps, shared with FrescoImageLoader. */
        internal val cache = object : LruCache<String, Bitmap>(16 * 1024 * 1024) {
            override fun sizeOf(key: String, value: Bitmap) = value.byteCount
        }

        /** Downloads and decodes the image; blocks, so call it off the main thread. */
        @JvmStatic
        fun loadBitmap(url: String): Bitmap = FileUtil.downloadBitmap(url)

        /**
         * The file path of a picked image: the media store's path if it has one, else a copy of
         * the content in the app's cache.
         */
        @JvmStatic
        fun getPathFromUri(context: Context, uri: Uri): String? {
            if (uri.scheme == "file") return uri.path
            context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
                val column = it.getColumnIndex(MediaStore.Images.Media.DATA)
                if (column >= 0 && it.moveToFirst() && !it.isNull(column)) {
                    val path = it.getString(column)
                    if (File(path).canRead()) return path
                }
            }
            val input = context.contentResolver.openInputStream(uri) ?: return null
            val file = File(context.cacheDir, "picked_" + System.currentTimeMillis())
            input.use { stream -> FileOutputStream(file).use { stream.copyTo(it) } }
            return file.path
        }
    }
}

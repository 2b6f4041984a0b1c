package com.cymezo.idpicture.ui.activity.order

import android.content.Context
import android.graphics.Bitmap
import com.cymezo.idpicture.bean.order.Order
import com.cymezo.idpicture.util.ImageLoader
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Downloads an order's single photo, its paper sheet and its first backdrop image, and keeps them
 * until [clear].
 */
class FetchHelper(private val context: Context, private val disposable: CompositeDisposable) {

    interface OnFinishListener {
        fun onError(throwable: Throwable?)
        fun onSuccess()
    }

    fun load(order: Order, listener: OnFinishListener) {
        val photo = order.photo
        if (photo?.singleUrl == null) {
            listener.onError(null)
            return
        }
        disposable.add(
            Observable.fromCallable {
                single = single ?: ImageLoader.loadBitmap(photo.singleUrl)
                paper = paper ?: photo.paperUrl?.let { ImageLoader.loadBitmap(it) } ?: single
                backdrop = backdrop ?: photo.backdrops.firstOrNull()?.let { it.imageUrl ?: it.url }?.let { ImageLoader.loadBitmap(it) }
                true
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ listener.onSuccess() }, { listener.onError(it) })
        )
    }

    companion object {
        var single: Bitmap? = null
        var paper: Bitmap? = null
        var backdrop: Bitmap? = null

        /** Drops the kept images, so the next load fetches them again. */
        fun clear() {
            single = null
            paper = null
            backdrop = null
        }
    }
}

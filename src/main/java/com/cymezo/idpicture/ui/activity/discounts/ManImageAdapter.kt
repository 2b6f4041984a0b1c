/*
 * Binds Man entries to image rows. If a cache file derived from the entry's path exists, it is
 * decoded on an RxJava stream; otherwise man.url is loaded through Glide. Every decode observer
 * joins the caller's CompositeDisposable before it subscribes and removes itself when it finishes
 * or fails. Disposing that composite therefore cancels pending decodes. Clicks report the bound
 * position together with its Man.
 */
package com.cymezo.idpicture.ui.activity.discounts

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.Man
import com.cymezo.idpicture.bean.TuringOnBack
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.setOnThrottledClickListener
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import java.io.File

/**
 * The CompositeDisposable belongs to the caller; the adapter only adds observers to it and deletes
 * them.
 */
class ManImageAdapter (context: Context, val mans: List<Man>, disposable: CompositeDisposable)
    : ItemAdapter<Man>(context, mans) {

    val disposable = disposable

    override val layoutResId: Int = R.layout.item_discoun_mode

    override fun bindItemView(viewHolder: ItemAdapter.ItemViewHolder, position: Int) {
        val man = mans[position]
        val itemView = viewHolder.itemView
        // cache file name is the image path with '/' and '.' stripped
        val image_file = FileUtil.getCacheFile(itemView.context, man.path.replace("/","").replace(".",""))
        // For example, the path "a/b.jpg" looks up the cache name "abjpg".
        if (image_file.exists()) {
            // Clearing any Glide request on this view keeps an earlier remote load for a recycled
            // row from overwriting the decoded bitmap.
            Glide.with(itemView.context).clear(itemView.findViewById<View>(R.id.img))
            val observer = object : DisposableObserver<Bitmap>() {
                override fun onNext(bmp: Bitmap) { showBitmap(itemView,bmp) }
                // delete disposes this observer and removes it, so the composite does not grow
                // with every bind.
                override fun onError(e: Throwable) { showError(itemView,e); disposable.delete(this) }
                override fun onComplete() { disposable.delete(this) }
            }
            // The observer is added before subscribing, so disposing the composite also covers a
            // decode that is still running.
            disposable.add(observer)
            // No scheduler is set, so the decode runs on the thread that subscribes, which here is
            // the binding thread.
            Observable.fromCallable { decodeCacheFile(image_file) }
                .compose(HttpErrorHandler.createErrorMapper<Bitmap>())
                .doOnSubscribe { showPlaceholder(itemView,it) }
                .subscribe(observer)
        } else {
            // This branch requires man.url to be non-null. Glide keeps the result in its disk
            // cache but bypasses the memory cache.
            Glide.with(itemView.context)
                .asBitmap()
                .load(man.url!!)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .dontAnimate()
                .placeholder(R.drawable.photo_placeholder)
                .into(itemView.findViewById<View>(R.id.img) as ImageView)
        }

        itemView.setOnThrottledClickListener {
            // The position captured at bind time is passed along with its Man.
            onItemClick?.invoke(TuringOnBack(position, man))
        }
    }

    private fun showPlaceholder(view: View, subscription: Disposable?) {

        (view.findViewById<View>(R.id.img) as ImageView).setImageResource(R.drawable.photo_placeholder)
    }

    private fun showBitmap(view: View, bitmap: Bitmap) {

        (view.findViewById<View>(R.id.img) as ImageView).setImageBitmap(bitmap)
    }

    private fun showError(view: View, e: Throwable) {
        (view.findViewById<View>(R.id.img) as ImageView).setImageResource(R.drawable.photo_placeholder)
        LogUtil.d(e.localizedMessage)
    }

    private fun decodeCacheFile(cacheFile: File): Bitmap {
        // The !! turns a failed decode into a NullPointerException, which reaches the observer's
        // onError after the HttpErrorHandler mapping.
        return BitmapUtil.decodeFileScaled(cacheFile.path,null,null)!!
    }

    /**
     * TuringOnBack carries the position captured at bind time, so it may be out of date if the
     * list changes without a rebind.
     */
    var onItemClick: ((TuringOnBack) -> Unit)? = null
}

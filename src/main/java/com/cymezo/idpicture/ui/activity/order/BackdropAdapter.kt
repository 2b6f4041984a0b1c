/*
 * Builds one preview bitmap per backdrop and shows it in the list row at the same index.
 * generateImages and generateBackdrops each wrap a build method in an Observable, call the
 * listener's onLoading on subscribe and onSuccess or onFailure at the end, and hold the
 * subscription in a CompositeDisposable that cancelPending disposes. The build methods clear and
 * refill the images map that bindItemView reads, sharing the photo and mask in Images and a per-id
 * backdrop cache in ImageProcess.images. Rows pick up new bitmaps only when rebound.
 */
package com.cymezo.idpicture.ui.activity.order

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.photo.Backdrop
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.ImageLoader
import com.cymezo.idpicture.util.ImageProcess
import com.cymezo.idpicture.util.Images
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.view.maskEdit.MaskEditListener
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class BackdropAdapter(
        context: Context,
        private val backdrops: List<Backdrop>,
        val bitmap: Bitmap? = null,
        val spec: PhotoSpec)
    : ItemAdapter<Backdrop>(context, backdrops) {

    override val layoutResId: Int = R.layout.preview_image_item
    private var disposables: CompositeDisposable? = null
    private var text: String? = null
    /**
     * Preview bitmaps keyed by backdrop position; a position missing from the map binds a null
     * bitmap.
     */
    val images: MutableMap<Int, Bitmap> = mutableMapOf()

    override fun bindItemView(viewHolder: ItemViewHolder, position: Int) {
        val image = viewHolder.itemView.findViewById<ImageView>(R.id.image)
        image.setImageBitmap(images[position])
    }

    fun generateImages(text: String?, backurl: String? = null, maskurl: String? = null, onActionView: MaskEditListener) {
        ensureDisposables().add(
                Observable.fromCallable { buildImagesWithMask(text, maskurl, backurl) }
                        .compose(HttpErrorHandler.createErrorMapper())
                        .doOnSubscribe { onActionView.onLoading() }
                        .doOnTerminate { }
                        .subscribe({
                            LogUtil.d(images.toString())
                            onActionView.onSuccess()
                        }, { e ->
                            Toasts.showLong("图片制作失败，请重新打开" + e.message)
                            onActionView.onFailure()
                        })
        )
    }

    fun generateBackdrops(text: String?, backurl: String? = null, onActionView: MaskEditListener) {
        ensureDisposables().add(
        Observable.fromCallable { buildBackdrops(text, backurl) }
                .compose(HttpErrorHandler.createErrorMapper())
                .doOnSubscribe { onActionView.onLoading() }
                .doOnTerminate { }
                .subscribe({
                    LogUtil.d("aaaaa")
                    onActionView.onSuccess()
                }, { e ->
                    LogUtil.d("aaaaa" + e.message)
                    onActionView.onFailure()
                })
        )
    }

    /**
     * Makes a new container when none exists or the last one was disposed, so generate calls still
     * work after cancelPending.
     */
    protected fun ensureDisposables(): CompositeDisposable {
        if (disposables == null || disposables!!.isDisposed) {
            disposables = CompositeDisposable()
        }
        return disposables!!
    }

    private fun buildImagesWithMask(text: String?, maskUrl: String?, photoUrl: String?) {
        images.clear()
        this.text = text
        // The mask is downloaded only when none is set and a URL is given, so an existing mask is
        // kept.
        if (Images.mask == null && maskUrl != null) {
            Images.mask = FileUtil.downloadBitmap(maskUrl)
        }

        if (Images.photo == null && photoUrl != null) {
            val photo = FileUtil.downloadBitmap(photoUrl)
            // The downloaded photo is passed as the mask only when no mask is already set.
            Images.setPhotoAndMask(photo, Images.mask ?: photo)
        }


        // If the photo or mask is still null here, the !! throws inside the callable and the
        // subscriber's error branch runs, calling onFailure.
        backdrops.forEachIndexed { i, b ->
            if (b.url == null) {
                images[i] = BitmapUtil.mergeWithBackdrop(Images.photo!!, Images.mask!!, b)
            } else {
                // Backdrop images are cached by id at 100 by 100 pixels, so each id is downloaded
                // once while it stays in ImageProcess.images.
                if (!ImageProcess.images.containsKey(b.id)) ImageProcess.images[b.id!!] = BitmapUtil.scaleExact(100,100,
                        ImageLoader.loadBitmap(b.url!!))
                val bitmap = ImageProcess.images[b.id]!!
                images.put(i, BitmapUtil.layerOver(bitmap, Images.photo!!, Images.mask!!))

            }
        }
    }

    private fun buildBackdrops(text: String?, photoUrl: String?) {
        images.clear()
        this.text = text
        backdrops.forEachIndexed { i, b ->
            // The photo is loaded lazily on the first backdrop
            if (Images.photo == null && photoUrl != null) {
                val photo = FileUtil.downloadBitmap(photoUrl)
                Images.setPhotoAndMask(photo, photo)
            }
            if (b.url == null) {
                images[i] = Images.createImage(b, spec, text, true)
            } else {
                if (!ImageProcess.images.containsKey(b.id)) ImageProcess.images[b.id!!] = BitmapUtil.scaleExact(100,100,
                        ImageLoader.loadBitmap(b.url!!))
                val bitmap = ImageProcess.images[b.id]!!
                // The 100 by 100 cached image is scaled to the spec's pixel width and height
                // before it is passed to createBackdropImage.
                var photo = BitmapUtil.scaleExact(spec.widthPx, spec.heightPx, bitmap)
                images.put(i, Images.createBackdropImage(photo, b, spec, text, true))
            }
        }
        return
    }

    /**
     * After disposal the listener callbacks of pending builds no longer run; the next generate
     * call gets a fresh container from ensureDisposables.
     */
    fun cancelPending() {
        disposables?.dispose()
    }
}

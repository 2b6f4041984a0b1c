/*
 * Renders a preview of the current photo on each backdrop and shows the previews as image items in
 * a list. Each load method clears a shared cache and builds one bitmap per backdrop, keyed by list
 * position. When every position is done, it calls notifyDataSetChanged, and bindItemView then
 * reads the cache. The ActionCallback reports the start, the finish or a failure of each load.
 * Remote backdrop images are downloaded once into ImageProcess.images as thumbnails keyed by
 * backdrop id. dispose cancels pending loads, and a later load starts a fresh CompositeDisposable.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.photo.Backdrop
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.EditBcImages
import com.cymezo.idpicture.util.EditImages
import com.cymezo.idpicture.util.ImageLoader
import com.cymezo.idpicture.util.ImageProcess
import com.cymezo.idpicture.util.Images
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.view.maskEdit.ActionCallback
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class BackdropPreviewAdapter(context: Context,
                             private val backdrops: List<Backdrop>,
                             private val spec: PhotoSpec,
                             private val ispad: Boolean) : ItemAdapter<Backdrop>(context, backdrops) {

    /**
     * Collects the subscriptions of all load calls so that dispose can cancel them together.
     */
    private var disposable: CompositeDisposable? = null
    /**
     * Maps a list position to its rendered preview. A position with no entry binds a null bitmap;
     * for example, loadBcBitmaps leaves every backdrop that has an image URL empty.
     */
    private val bitmapCache = linkedMapOf<Int, Bitmap>()
    private var isEdit = false
    private var filterText: String? = null
    private var ordered = false

    /**
     * Renders only solid-colour backdrops. isorder picks the source: Images.photo with
     * Images.mask, or EditBcImages.currentBack with the display bitmap. A null source throws
     * inside the callable, and the error reaches onFailed after the error mapper.
     */
    fun loadBcBitmaps(text: String?, isorder: Boolean, onActionView: ActionCallback) {
        isEdit = false
        getOrCreateDisposable().add(Observable.fromCallable {
            // onStarted runs inside the callable, so it fires on whatever thread executes the
            // work, not only the one that calls this method.
            onActionView.onStarted()
            // The cache is cleared before rendering, so a load that fails partway keeps only the
            // positions rendered before the exception.
            bitmapCache.clear()
            filterText = text
            // Only solid-colour backdrops (no image URL) get a preview here
            backdrops.forEachIndexed { index, backdrop ->
                if (backdrop.imgUrl == null) {
                    if (isorder) {
                        bitmapCache[index] = BitmapUtil.mergeWithBackdrop(Images.photo!!, Images.mask!!, backdrop)
                    } else {
                        bitmapCache[index] = BitmapUtil.mergeWithBackdrop(EditBcImages.currentBack!!, EditBcImages.getDisplayBitmap()!!, backdrop)
                    }
                }
            }
        }.compose(HttpErrorHandler.createErrorMapper<Any>())
                .doOnSubscribe {
                }
                .doOnTerminate {
                }
                .subscribe({
                    // The success branch runs once, after all backdrops are rendered, so the list
                    // refreshes a single time per load.
                    LogUtil.d(bitmapCache.toString())
                    onActionView.onFinished()
                    notifyDataSetChanged()
                }, {
                    onActionView.onFailed()
                }))
    }

    /**
     * With isorder, solid colours go through Images.createImage and remote backdrops through
     * Images.createBackdropImage, both with the filter text. Without it, each preview is
     * EditImages.buildBackdropPreview combined with txtBitmap, scaled to singlePreview's size.
     */
    fun loadEditBitmaps(text: String?, isorder: Boolean, onActionView: ActionCallback) {
        isEdit = true
        getOrCreateDisposable().add(Observable.fromCallable {
            onActionView.onStarted()
            bitmapCache.clear()
            filterText = text
            backdrops.forEachIndexed { index, backdrop ->
                if (isorder) {
                    if (backdrop.imgUrl == null) {
                        bitmapCache[index] = Images.createImage(backdrop, spec, text, true)
                    } else {
                        // Cache a 100x100 thumbnail of the remote backdrop image
                        if (!ImageProcess.images.containsKey(backdrop.id)) {
                            // The download happens only when this backdrop id is not cached yet,
                            // so later loads reuse the same thumbnail. It is scaled to fit within
                            // 100x100.
                            ImageProcess.images[backdrop.id!!] = BitmapUtil.scaleToFit(100, 100, ImageLoader.loadBitmap(backdrop.imgUrl!!))
                        }
                        // The thumbnail is stretched to the exact spec size. For a 300x400 spec, a
                        // thumbnail of at most 100 pixels a side is scaled up to 300x400 before
                        // composing.
                        bitmapCache[index] = Images.createBackdropImage(BitmapUtil.scaleExact(spec.width!!, spec.height!!, ImageProcess.images[backdrop.id]!!), backdrop, spec, text, true)
                    }
                } else {
                    if (backdrop.imgUrl == null) {
                        bitmapCache[index] = EditImages.applyMaskAndWatermark(EditImages.buildBackdropPreview(backdrop, spec), BitmapUtil.scaleExact(EditImages.singlePreview!!.width, EditImages.singlePreview!!.height, EditImages.txtBitmap!!))
                    } else {
                        if (!ImageProcess.images.containsKey(backdrop.id)) {
                            ImageProcess.images[backdrop.id!!] = BitmapUtil.scaleToFit(100, 100, ImageLoader.loadBitmap(backdrop.imgUrl!!))
                        }
                        bitmapCache[index] = EditImages.applyMaskAndWatermark(EditImages.buildBackdropPreview(backdrop, spec), BitmapUtil.scaleExact(EditImages.singlePreview!!.width, EditImages.singlePreview!!.height, EditImages.txtBitmap!!))
                    }
                }
            }
        }.compose(HttpErrorHandler.createErrorMapper<Any>())
                .doOnSubscribe {
                }
                .doOnTerminate {
                }
                .subscribe({
                    LogUtil.d(bitmapCache.toString())
                    onActionView.onFinished()
                    notifyDataSetChanged()
                }, {
                    onActionView.onFailed()
                }))
    }

    /**
     * The isorder branch matches loadEditBitmaps. Otherwise NewImages.renderSinglePhoto receives
     * null for a solid-colour backdrop, or the remote thumbnail scaled to the spec size.
     */
    fun loadNewBitmaps(text: String?, isorder: Boolean, onActionView: ActionCallback) {
        isEdit = false
        getOrCreateDisposable().add(Observable.fromCallable {
            onActionView.onStarted()
            bitmapCache.clear()
            filterText = text
            backdrops.forEachIndexed { index, backdrop ->
                if (isorder) {
                    if (backdrop.imgUrl == null) {
                        bitmapCache[index] = Images.createImage(backdrop, spec, text, true)
                    } else {
                        if (!ImageProcess.images.containsKey(backdrop.id)) {
                            ImageProcess.images[backdrop.id!!] = BitmapUtil.scaleToFit(100, 100, ImageLoader.loadBitmap(backdrop.imgUrl!!))
                        }
                        bitmapCache[index] = Images.createBackdropImage(BitmapUtil.scaleExact(spec.width!!, spec.height!!, ImageProcess.images[backdrop.id]!!), backdrop, spec, text, true)
                    }
                } else {
                    if (backdrop.imgUrl == null) {
                        bitmapCache[index] = NewImages.renderSinglePhoto(null, backdrop, spec, text)
                    } else {
                        if (!ImageProcess.images.containsKey(backdrop.id)) {
                            ImageProcess.images[backdrop.id!!] = BitmapUtil.scaleToFit(100, 100, ImageLoader.loadBitmap(backdrop.imgUrl!!))
                        }
                        bitmapCache[index] = NewImages.renderSinglePhoto(BitmapUtil.scaleExact(spec.width!!, spec.height!!, ImageProcess.images[backdrop.id]!!), backdrop, spec, text)
                    }
                }
            }
        }.compose(HttpErrorHandler.createErrorMapper<Any>())
                .doOnSubscribe {
                }
                .doOnTerminate {
                }
                .subscribe({
                    LogUtil.d(bitmapCache.toString())
                    onActionView.onFinished()
                    notifyDataSetChanged()
                }, {
                    onActionView.onFailed()
                }))
    }

    /**
     * Only stores the values and does not re-render. Any later load call replaces filterText with
     * its own text.
     */
    fun setFilter(text: String?, isorder: Boolean) {
        this.filterText = text
        this.ordered = isorder
    }

    override fun bindItemView(viewHolder: ItemViewHolder, position: Int) {
        // Runs per visible row. Reading the cache by position means the rows show the bitmaps from
        // the most recent finished load.
        viewHolder.itemView.findViewById<ImageView>(R.id.image).setImageBitmap(bitmapCache[position])
    }

    override val layoutResId: Int = R.layout.preview_image_item

    /**
     * A disposed CompositeDisposable rejects new additions, so it is replaced. Loads issued after
     * dispose therefore still run.
     */
    protected fun getOrCreateDisposable(): CompositeDisposable {
        if (disposable == null || disposable!!.isDisposed) {
            disposable = CompositeDisposable()
        }

        return disposable!!
    }

    /**
     * Cancels all in-flight loads. The cached bitmaps stay in place until the next load clears
     * them.
     */
    fun dispose() {
        disposable?.dispose()
    }
}

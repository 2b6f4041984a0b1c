/*
 * Renders order photos in a RecyclerView row using two nested Fresco helpers.
 * ImageSizeAdjustListener resizes a SimpleDraweeView to a fixed 80dp width once its final image
 * arrives. BackdropPostprocessor composes the photo over a backdrop at the PhotoSpec size, draws
 * it with a caption, saves the result as a PNG to the holder's cacheFile and returns the drawn
 * bitmap. Backdrop bitmaps are shared through ImageProcess.images, keyed by backdrop id, and are
 * filled in the background on a cache miss.
 */
package com.cymezo.idpicture.ui.activity.order

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Animatable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.facebook.common.references.CloseableReference
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.BasePostprocessor
import com.cymezo.idpicture.App
import com.cymezo.idpicture.bean.order.Order
import com.cymezo.idpicture.bean.photo.Backdrop
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.util.AppUtil
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.ImageLoader
import com.cymezo.idpicture.util.ImageProcess
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.Toasts
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.CompositeDisposable
import java.io.File

class OrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    // File the rendered preview is saved to
    private lateinit var cacheFile: File

    /**
     * Keeps the drawee 80dp wide and derives its height from the loaded image's aspect ratio.
     */
    class ImageSizeAdjustListener(private val view: SimpleDraweeView) : BaseControllerListener<ImageInfo>() {
        override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, anim: Animatable?) {
            if (imageInfo == null) {
                return
            }
            val params = view.layoutParams
            val height = imageInfo.height
            val width = imageInfo.width
            params.width = AppUtil.dpToPx(80f)
            // Multiplies before dividing so the ratio isn't truncated; e.g. if 80dp is 240px and
            // the image is 600x800, height = 240*800/600 = 320px.
            params.height = ((AppUtil.dpToPx(80f) * height).toFloat() / width).toInt()
            view.layoutParams = params
        }

        override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {}

        /**
         * Failures are only printed, so the view keeps its previous size.
         */
        override fun onFailure(id: String?, throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    class BackdropPostprocessor(private val spec: PhotoSpec?, private val order: Order,
                                private val appContext: Context, private val photoName: String?,
                                private val holder: OrderViewHolder) : BasePostprocessor() {

        /**
         * Allocates a source-sized and a spec-sized bitmap, draws into the spec-sized one, saves
         * it, and returns a clone of its reference.
         */
        override fun process(source: Bitmap, factory: PlatformBitmapFactory): CloseableReference<Bitmap> {
            var bitmapRef: CloseableReference<Bitmap>? = null

            source.setHasAlpha(true)

            val sourceBitmapRef = factory.createBitmap(source.width, source.height)
            // Spec must be non-null; this runs before the try, so a null spec throws out of
            // process uncaught.
            val destBitmapRef = factory.createBitmap(spec?.width!!, spec?.height!!)
            try {
                val last = destBitmapRef.get()
                // Chooses the backdrop: the first selected one if any exist, otherwise the first
                // of the photo's default backdrops.
                if (order.photo?.selected_backdrops != null && order.photo.selected_backdrops.size > 0) {
                    val backdropI = order.photo.selected_backdrops[0]
                    if (order.photo.selected_backdrops[0].path != null) {
                        // On a cache hit the cached backdrop is scaled to the source size and
                        // drawn immediately.
                        if (ImageProcess.images.containsKey(order.photo.selected_backdrops[0].id)) {
                            BitmapUtil.drawPhotoWithCaption(last, appContext, spec!!, BitmapUtil.composeFinalPhoto(BitmapUtil.scaleExact(source.width, source.height, ImageProcess.images[order.photo.selected_backdrops[0].id]!!), source, backdropI, spec, photoName, App.instance), "")
                        } else {
                            // Backdrop not cached yet: load it in the background, then draw
                            io.reactivex.disposables.CompositeDisposable().add(io.reactivex.Observable.fromCallable { loadBackdrop(order) }
                                    .compose(HttpErrorHandler.createErrorMapper())
                                    .doOnSubscribe { onSubscribe(it) }
                                    .doOnTerminate { onTerminate() }
                                    .subscribe({
                                        // Runs after loadBackdrop has cached the image; process
                                        // does not wait for it, so the save and return below
                                        // happen without this drawing.
                                        applyBackdrop(last, appContext, spec, source, order, backdropI, photoName)
                                    }, { onError(it) }))
                        }
                    } else {
                        // A selected backdrop without a path gets the freshly allocated
                        // source-sized bitmap in place of a loaded backdrop image.
                        val srcBitmap = sourceBitmapRef.get()
                        BitmapUtil.drawPhotoWithCaption(last, appContext, spec, BitmapUtil.composeFinalPhoto(srcBitmap, source, backdropI, spec, photoName, App.instance), "")
                    }
                } else {
                    val backdropI = order.photo.backdrops[0]
                    val srcBitmap = sourceBitmapRef.get()
                    BitmapUtil.drawPhotoWithCaption(last, appContext, spec, BitmapUtil.composeFinalPhoto(srcBitmap, source, backdropI, spec, photoName, App.instance), "")
                }
                val dest = BitmapUtil.saveBitmap(last, holder.cacheFile, Bitmap.CompressFormat.PNG)
                // A null or empty result from saveBitmap only triggers a long toast; the drawn
                // bitmap is still returned.
                if (dest == null || dest.length == 0) {
                    Toasts.showLong("\u56fe\u7247\u4fdd\u5b58\u5931\u8d25")
                }
                // Cloned before finally closes the original, so the caller owns a live reference.
                bitmapRef = CloseableReference.cloneOrNull(destBitmapRef)
            } catch (e: Exception) {
                LogUtil.e(e)
                // On any exception the destination bitmap is still returned, in whatever state
                // drawing left it.
                bitmapRef = CloseableReference.cloneOrNull(destBitmapRef)
            } finally {
                CloseableReference.closeSafely(destBitmapRef)
                CloseableReference.closeSafely(sourceBitmapRef)
            }
            return bitmapRef!!
        }

        companion object {
            /**
             * Runs inside fromCallable: loads the first selected backdrop from its path, scales it
             * to fit 100x100 and caches it under its id.
             */
            private fun loadBackdrop(order: Order) {
                ImageProcess.images[order.photo.selected_backdrops[0].id!!] = BitmapUtil.scaleToFit(100, 100,
                        ImageLoader.loadBitmap(order.photo.selected_backdrops[0].path!!))
            }

            private fun onSubscribe(disposable: Disposable) {

            }

            private fun onTerminate() {

            }

            /**
             * Receives errors after HttpErrorHandler's mapper has transformed them.
             */
            private fun onError(throwable: Throwable) {
                Toasts.showError(throwable)
            }

            private fun applyBackdrop(destBitmap: Bitmap, appContext: Context,
                                      spec: PhotoSpec?, source: Bitmap,
                                      order: Order, backdrop: Backdrop, photoName: String?) {
                // Reads the entry loadBackdrop just stored, scaled to the source size, and draws
                // into the destination bitmap process allocated.
                BitmapUtil.drawPhotoWithCaption(destBitmap, appContext, spec!!, BitmapUtil.composeFinalPhoto(BitmapUtil.scaleExact(source.width, source.height, ImageProcess.images[order.photo.selected_backdrops[0].id]!!), source, backdrop, spec, photoName, App.instance), "")
            }
        }
    }

}

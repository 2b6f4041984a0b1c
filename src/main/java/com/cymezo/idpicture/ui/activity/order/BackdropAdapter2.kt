/*
 * Builds a preview bitmap for each backdrop and shows them in a list with one selected position.
 * loadImages and refreshImages rebuild the position-keyed images map inside one Rx callable, then
 * report through the ActionCallback and redraw the list. bindItemView reads that map and the
 * selected index, and a click moves the selection and rebinds every row. Downloaded pictures are
 * kept in the shared ImageProcess.images cache by resourceId, so a picture is fetched only while
 * it is absent there. clearDisposables stops pending work, and the next load gets a new
 * CompositeDisposable.
 */
package com.cymezo.idpicture.ui.activity.order

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView

import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.photo.Backdrop
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.ImageLoader
import com.cymezo.idpicture.util.ImageProcess
import com.cymezo.idpicture.util.Images
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.maskEdit.ActionCallback

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class BackdropAdapter2(
    context: Context,
    private val backdrops: List<Backdrop>,
    private val spec: PhotoSpec
) : ItemAdapter<Backdrop>(context, backdrops) {
    /**
     * Previews keyed by list position; cleared at the start of each rebuild, so a row bound before
     * the rebuild ends gets a null bitmap and shows no image.
     */
    private val images = mutableMapOf<Int, Bitmap>()

    /**
     * Selected position; starts at 0, so the first backdrop is marked until a click.
     */
    private var index = 0
    override val layoutResId: Int = R.layout.print_image_item
    var onItemClick: ((Int) -> Unit)? = null

    private var disposables: CompositeDisposable? = null
    private var text: String? = null

    /**
     * A disposed CompositeDisposable disposes anything added to it at once, so a fresh one is made
     * here, letting loads run again after clearDisposables.
     */
    protected fun getDisposables(): CompositeDisposable {
        if (this.disposables == null || disposables!!.isDisposed()) {
            this.disposables = CompositeDisposable()
        }
        return this.disposables!!
    }

    fun updateText(text: String?) {
        this.text = text
    }

    override fun bindItemView(viewHolder: ItemViewHolder, position: Int) {
        // Only the selected row shows the check and back views; GONE keeps them from taking space
        // in other rows.
        if (position == index) {
            viewHolder.itemView.findViewById<ImageView>(R.id.check).visibility =
                View.VISIBLE
            viewHolder.itemView.findViewById<ImageView>(R.id.back).visibility =
                View.VISIBLE
        } else {
            viewHolder.itemView.findViewById<ImageView>(R.id.check).visibility =
                View.GONE
            viewHolder.itemView.findViewById<ImageView>(R.id.back).visibility =
                View.GONE
        }
        viewHolder.itemView.findViewById<ImageView>(R.id.image).setImageBitmap(
            images[
                position
            ]
        )
        // The callback gets the clicked position before index moves; a full notifyDataSetChanged
        // is used because both the old and the new selected rows must be rebound.
        viewHolder.itemView.setOnThrottledClickListener {
            this.onItemClick?.invoke(position)
            index = position
            notifyDataSetChanged()
        }
    }


    fun loadImages(text: String?, onActionView: ActionCallback) {
        getDisposables().add(
            Observable.fromCallable {
                // Called inside the callable, so it fires at subscription, together with the
                // rebuild.
                onActionView.onStarted()
                this.images.clear()
                this.text = text
                backdrops.forEachIndexed { i, it ->
                    if (it.imageUrl == null) {
                        images[i] = Images.createImage(
                            it,
                            spec,
                            text,
                            true
                        )
                    } else {
                        // The shared cache holds a 100×100 copy per resourceId, which is then
                        // scaled to spec.width × spec.height on every call, so a 300×400 spec
                        // stretches that 100×100 copy. A null resourceId makes !! throw, which
                        // ends in onFailed.
                        if (!ImageProcess.images.containsKey(it.resourceId)) {
                            ImageProcess.images[it.resourceId!!] =
                                BitmapUtil.scaleExact(
                                    100,
                                    100,
                                    ImageLoader.loadBitmap(it.imageUrl!!)
                                )
                        }
                        images[i] = Images.createBackdropImage(
                            BitmapUtil.scaleExact(
                                spec.width,
                                spec.height,
                                ImageProcess.images[it.resourceId]!!
                            ),
                            it,
                            spec,
                            text,
                            true
                        )
                    }
                }
            }
                .compose(HttpErrorHandler.createErrorMapper())
                .doOnSubscribe { }
                .doOnTerminate { }
                .subscribe({
                    // Reached after every position is filled; the callback runs first, then all
                    // rows rebind with the new bitmaps.
                    LogUtil.d(images.toString())
                    onActionView.onFinished()
                    notifyDataSetChanged()
                }, {
                    // Any throw in the callable lands here after HttpErrorHandler's mapping,
                    // possibly with images only partly filled.
                    onActionView.onFailed()
                })
        )
    }

    /**
     * Rebuilds every preview with the same steps, cache use and callback order as loadImages.
     */
    fun refreshImages(
        text: String?,
        isorder: Boolean,
        onActionView: ActionCallback
    ) {
        getDisposables().add(
            Observable.fromCallable {
                onActionView.onStarted()
                this.images.clear()
                this.text = text
                backdrops.forEachIndexed { i, it ->
                    if (it.imageUrl == null) {
                        images[i] = Images.createImage(
                            it,
                            spec,
                            text,
                            true
                        )
                    } else {
                        if (!ImageProcess.images.containsKey(it.resourceId)) {
                            ImageProcess.images[it.resourceId!!] =
                                BitmapUtil.scaleExact(
                                    100,
                                    100,
                                    ImageLoader.loadBitmap(it.imageUrl!!)
                                )
                        }
                        images[i] = Images.createBackdropImage(
                            BitmapUtil.scaleExact(
                                spec.width,
                                spec.height,
                                ImageProcess.images[it.resourceId]!!
                            ),
                            it,
                            spec,
                            text,
                            true
                        )
                    }
                }
            }
                .compose(HttpErrorHandler.createErrorMapper())
                .doOnSubscribe { }
                .doOnTerminate { }
                .subscribe({
                    LogUtil.d(images.toString())
                    onActionView.onFinished()
                    notifyDataSetChanged()
                }, {
                    onActionView.onFailed()
                })
        )
    }

    /**
     * After this a pending load delivers nothing, so neither onFinished nor the redraw runs.
     */
    fun clearDisposables() {
        disposables?.dispose()
    }
}

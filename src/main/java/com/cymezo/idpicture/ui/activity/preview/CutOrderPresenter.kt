/*
 * Callback objects that gather per-image results and, once a batch is complete, cut the photo and
 * save a storage order through the presenter. PhotoResultHandler and FailureHandler each raise a
 * counter; when it equals the size of the pending index set, they call cutPhoto with a callback.
 * That callback stores the cut and clothing images on the order and calls saveStorageOrder.
 * CutResultHandler turns a CutResponse into a list callback such as OrderUploader, which saves
 * through saveStorageOrder1. The Ref holders let the caller and these objects share one mutable
 * list or counter.
 */
package com.cymezo.idpicture.ui.activity.preview

import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.CutResponse
import com.cymezo.idpicture.bean.ImageResult
import com.cymezo.idpicture.bean.order.StorageOrder
import com.cymezo.idpicture.bean.order.StorageOrder1
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.ui.activity.edit.BeautifyItems
import com.cymezo.idpicture.util.ImageProcess
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.view.maskEdit.CutResponseCallback
import kotlin.jvm.internal.Ref

class CutOrderPresenter : CutOrderContract.Presenter1() {

    /**
     * On success it adds the response URLs to the shared list, so the callback receives everything
     * gathered in that Ref so far, not just this response.
     */
    class CutResultHandler(
        private val resultRef: Ref.ObjectRef<MutableList<String>>,
        private val callback: ((List<String>) -> Unit)?
    ) : CutResponseCallback {
        override fun onSuccess(cutresult: CutResponse) {
            if (!cutresult.imageUrls.isNullOrEmpty()) {
                resultRef.element.addAll(cutresult.imageUrls)
            }
            // Runs even when the response has no URLs, passing the list unchanged, which may be
            // empty.
            callback?.invoke(resultRef.element)
        }

        override fun onError(e: Throwable) {
            // On error the callback gets an empty list, not the paths gathered so far.
            callback?.invoke(emptyList())
        }
    }

    /**
     * Implements the function type so it can be passed directly as the list callback.
     */
    class OrderUploader(
        private val order: StorageOrder1?,
        private val presenter: CutOrderPresenter,
        private val withFront: Boolean,
        private val resultPaths: Ref.ObjectRef<MutableList<String>>,
        private val withBack: Boolean
    ) : (List<String>) -> Unit {
        override fun invoke(cutImages: List<String>) = uploadOrderImages(cutImages)

        fun uploadOrderImages(cutImages: List<String>) {
            // A null order skips both saves, but saveStorageOrder1 is still called below with that
            // null order.
            order?.saveCutImages(cutImages)
            val clouthPaths = NewImages.clouthBtmapResults.map { it.path }
            order?.saveClouthImages(clouthPaths)
            // Throws NullPointerException if originimageKey has not been set.
            val originKey = ImageProcess.originimageKey!!
            // Front and back fall back to the processed image when no result path came back
            val front = if (withFront) {
                // Front and back both read element 0. With resultPaths ["a.jpg"] and both flags
                // true, front and back are both "a.jpg". With an empty list, both are imageKey.
                if (resultPaths.element.isNotEmpty()) resultPaths.element[0] else ImageProcess.imageKey
            } else null
            val back = if (withBack) {
                if (resultPaths.element.isNotEmpty()) resultPaths.element[0] else ImageProcess.imageKey
            } else null
            // This path saves through saveStorageOrder1, while the two handlers below use
            // saveStorageOrder.
            presenter.saveStorageOrder1(order, originKey, front, back)
        }
    }

    /**
     * Error callback for one pending image. It counts failures and starts the cut-and-save
     * sequence when the count reaches the pending set size.
     */
    class FailureHandler(
        private val failedCount: Ref.IntRef,
        private val pendingIndexes: Ref.ObjectRef<Set<Int>>,
        private val presenter: CutOrderPresenter,
        private val spec: PhotoSpec,
        private val beautifyMap: Map<String, Int>?,
        private val mark: String?,
        private val order: StorageOrder?,
        private val withFront: Boolean,
        private val resultPaths: Ref.ObjectRef<MutableList<String>>,
        private val withBack: Boolean
    ) : (Throwable) -> Unit {
        override fun invoke(it: Throwable) {
            // Example: a pending set {0, 1, 2} has size 3, so the third increment triggers the
            // cut. Later calls pass the equality check no more and do nothing.
            failedCount.element++
            // Once every pending image has reported back, cut the photo and upload the order
            if (failedCount.element == pendingIndexes.element.size) {
                if (ImageProcess.imageKey != null) {
                    // A beautify map from the caller wins; null falls back to the keys from
                    // BeautifyItems.
                    val beautify = beautifyMap ?: BeautifyItems.getBeautifyKeys()
                    // The mark is passed only for photoType 1 when NewImages reports a suit;
                    // otherwise cutPhoto gets null.
                    val suited = if (spec.photoType == 1 && NewImages.isSuited()) mark else null
                    presenter.cutPhoto(spec, beautify, suited) { cutImages ->
                        order?.saveCutImages(cutImages)
                        val clouthPaths = NewImages.clouthBtmapResults.map { it.path }
                        order?.saveClouthImages(clouthPaths)
                        val originKey = ImageProcess.originimageKey!!
                        val front = if (withFront) {
                            if (resultPaths.element.isNotEmpty()) resultPaths.element[0] else ImageProcess.imageKey
                        } else null
                        val back = if (withBack) {
                            if (resultPaths.element.isNotEmpty()) resultPaths.element[0] else ImageProcess.imageKey
                        } else null
                        presenter.saveStorageOrder(order, originKey, front, back)
                    }
                } else {
                    // When view is null, the safe call skips its argument, so the !! is reached
                    // only when a view exists.
                    presenter.view?.onError(Throwable(presenter.view!!.context2.getString(R.string.order_fail)))
                }
            }
        }
    }

    /**
     * Result callback for one pending image. It counts each result, keeps the paths of successful
     * ones, and cuts and saves like FailureHandler once all have reported.
     */
    class PhotoResultHandler(
        private val completedCount: Ref.IntRef,
        private val resultPaths: Ref.ObjectRef<MutableList<String>>,
        private val pendingIndexes: Ref.ObjectRef<Set<Int>>,
        private val presenter: CutOrderPresenter,
        private val spec: PhotoSpec,
        private val beautifyMap: Map<String, Int>?,
        private val mark: String?,
        private val order: StorageOrder?,
        private val withFront: Boolean,
        private val withBack: Boolean
    ) : (ImageResult) -> Unit {
        override fun invoke(it: ImageResult) = onImageResult(it)

        fun onImageResult(it: ImageResult) {
            // Every result is counted, but only successful ones add a path. resultPaths can
            // therefore be shorter than the pending set, or empty.
            completedCount.element++
            if (it.isSuccess) {
                resultPaths.element.add(it.path)
            }
            // Once every pending image has reported back, cut the photo and upload the order
            if (completedCount.element == pendingIndexes.element.size) {
                // Without a processed image key there is nothing to cut, so the order fails with
                // the order_fail message.
                if (ImageProcess.imageKey != null) {
                    val beautify = beautifyMap ?: BeautifyItems.getBeautifyKeys()
                    val suited = if (spec.photoType == 1 && NewImages.isSuited()) mark else null
                    presenter.cutPhoto(spec, beautify, suited) { cutImages ->
                        order?.saveCutImages(cutImages)
                        val clouthPaths = NewImages.clouthBtmapResults.map { it.path }
                        order?.saveClouthImages(clouthPaths)
                        val originKey = ImageProcess.originimageKey!!
                        val front = if (withFront) {
                            if (resultPaths.element.isNotEmpty()) resultPaths.element[0] else ImageProcess.imageKey
                        } else null
                        val back = if (withBack) {
                            if (resultPaths.element.isNotEmpty()) resultPaths.element[0] else ImageProcess.imageKey
                        } else null
                        presenter.saveStorageOrder(order, originKey, front, back)
                    }
                } else {
                    presenter.view?.onError(Throwable(presenter.view!!.context2.getString(R.string.order_fail)))
                }
            }
        }
    }

}

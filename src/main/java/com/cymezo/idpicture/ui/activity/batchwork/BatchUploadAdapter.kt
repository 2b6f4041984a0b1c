/*
 * Runs one RxJava chain per row. The row gets an upload slot and writes its file there, then
 * starts a cut task and polls it, starts a backdrop task and polls that, and finally loads the
 * result bitmap into the row. Every step adds its subscription to the shared CompositeDisposable,
 * and every error ends in showFailure, which marks only that row. cutBitmapResult and
 * changeBitmapResult read a poll answer and either advance, fail the row or poll again. Finished
 * keys gather in BatchImage, and the row that completes the set creates the order.
 */
package com.cymezo.idpicture.ui.activity.batchwork

import android.content.Intent
import android.os.Handler
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.order.BatchOrderRequest
import com.cymezo.idpicture.bean.photo.BatchOssUpload
import com.cymezo.idpicture.bean.photo.ChangeBackgroundRequest
import com.cymezo.idpicture.bean.photo.ChangeBitmap
import com.cymezo.idpicture.bean.photo.Origin
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.bean.photo.StorageChangeCut
import com.cymezo.idpicture.bean.photo.dealcutBitmap
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BaseActivity
import com.cymezo.idpicture.ui.activity.order.OrderBatchDetailActivity
import com.cymezo.idpicture.util.BatchImage
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.ImageLoader
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.OssUploader
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.view.MyProgressView
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.item_batch_upload.view.*

/**
 * One row per picked photo. Each row uploads its photo, has it cut to the current spec
 * (algorithms/cut/task), puts the spec's first backdrop behind it (algorithms/bg/task) and shows
 * the result; when every row is done the results become one batch order.
 * [upload] holds the upload slots for several photos; a single photo asks for its own slot.
 */
class BatchUploadAdapter(
        private val activity: BaseActivity,
        private val images: ArrayList<String>,
        private val disposable: CompositeDisposable,
        val path: String,
        private val upload: BatchOssUpload?
) : RecyclerView.Adapter<BatchUploadAdapter.ViewHolder>() {

    // Every row uses the spec read when the adapter is built. Without a current spec, the one-inch
    // default applies.
    private val spec: PhotoSpec = App.instance.currentSpec ?: PhotoSpec.defaultSpec()
    // Holds the positions whose chain has begun. add returns false on a rebind, so a row scrolled
    // back into view does not upload its photo twice.
    private val started = HashSet<Int>()
    // Counts rows whose final image has loaded. createOrder runs only when this equals
    // images.size, so any row that fails holds the order back.
    private var finished = 0

    // Holds no fields; the row views are reached through the synthetic itemView accessors.
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * attachToRoot is false because RecyclerView attaches the row view itself.
         */
        return ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_batch_upload, parent, false))
    }

    override fun getItemCount(): Int = images.size

    /** Each photo keeps its own row views, since its running upload writes into them. */
    override fun getItemViewType(position: Int): Int = position

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemView = holder.itemView
        // A rebind of a started position returns at once. The running chain is not restarted, and
        // the views keep what it last wrote.
        if (!started.add(position)) return
        itemView.image.setImageBitmap(BitmapUtil.decodeScaledFile(images[position], 300, 300))
        itemView.state.setText(R.string.batch_waiting)
        itemView.progress.progress = 0
        // The row's views are passed down through every step, so each later callback writes
        // straight into this holder.
        startUpload(position, itemView.image, itemView.state, itemView.progress, itemView.cover)
    }

    // Each stage subscribes the next one from its success callback, so the steps for one row never
    // overlap.
    private fun startUpload(position: Int, imageView: ImageView, textView: TextView, progressView: MyProgressView, container: View) {
        textView.setText(R.string.batch_uploading)
        progressView.progress = 10
        // A prefetched slot for this position is used as it is. When upload is null or has no
        // entry at this index, getOrNull gives null and a fresh slot is requested from ossUpload.
        val origin: Observable<Origin> = upload?.getOrNull(position)?.let { Observable.just(it) }
                ?: activity.networkService.ossUpload().map(ResponseBodyMapper()).map { it.origin }
        disposable.add(origin
                .map {
                    // A null uploadUrl or null file bytes throws here, and the throw ends in
                    // showFailure for this row. close() releases what upload returns.
                    OssUploader.upload(it.uploadUrl!!, BitmapUtil.readFileBytes(images[position])!!, mapOf(), it.objectKey).close()
                    // Only the object key moves on to changeCropcut.
                    it.objectKey
                }
                .flatMap { activity.networkService.changeCropcut(StorageChangeCut(it, spec)).map(ResponseBodyMapper()) }
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe({
                    textView.setText(R.string.batch_processing)
                    // Progress milestones: 10 uploading, 30 cut started, up to 60 while the cut
                    // polls, 70 backdrop started, up to 90 while it polls, 100 done.
                    progressView.progress = 30
                    // it.url is the cut task to poll. spec.id travels along as photoId and finally
                    // becomes the batch order's spec id.
                    queryCut(spec.id, spec, position, imageView, textView, progressView, container, it.url)
                }, { showFailure(textView, container, it) }))
    }

    private fun queryCut(photoId: Int?, photoSpec: PhotoSpec, position: Int, imageView: ImageView, textView: TextView,
                         progressView: MyProgressView, container: View, path: String) {
        // Each call makes a single request; a request error fails the row and is not retried here.
        disposable.add(activity.networkService.getDealCutBitmap(path)
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe(CutBitmapConsumer(this, photoId, photoSpec, position, imageView, textView, progressView, container, path),
                        { showFailure(textView, container, it) }))
    }

    private fun changeBackground(photoId: Int?, photoSpec: PhotoSpec, position: Int, imageView: ImageView, textView: TextView,
                                 progressView: MyProgressView, container: View, cutKey: String, sizeIndex: Int) {
        // sizeIndex picks the backdrop. For example, with an empty backdrops list and index 0,
        // getOrNull sends a null backdrop.
        disposable.add(activity.networkService.changeBackground(ChangeBackgroundRequest(cutKey, photoSpec.backdrops.getOrNull(sizeIndex)))
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe({
                    progressView.progress = 70
                    // The backdrop request answers with another task URL, which queryChange polls
                    // with the same sizeIndex.
                    queryChange(photoId, photoSpec, position, imageView, textView, progressView, container, it.url, sizeIndex)
                }, { showFailure(textView, container, it) }))
    }

    private fun queryChange(photoId: Int?, photoSpec: PhotoSpec, position: Int, imageView: ImageView, textView: TextView,
                            progressView: MyProgressView, container: View, path: String, sizeIndex: Int) {
        disposable.add(activity.networkService.getChangeBitmap(path)
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe(ChangeBitmapConsumer(this, photoId, photoSpec, position, imageView, textView, progressView, container, path, sizeIndex),
                        { showFailure(textView, container, it) }))
    }

    // key is kept for the order; url is the image downloaded for the row's preview.
    private fun showResult(photoId: Int?, imageView: ImageView, textView: TextView, progressView: MyProgressView, container: View,
                           key: String, url: String) {
        // fromCallable defers loadBitmap until subscription, so any exception it throws reaches
        // the error callback instead of escaping.
        disposable.add(Observable.fromCallable { ImageLoader.loadBitmap(url) }
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe({
                    imageView.setImageBitmap(it)
                    progressView.progress = 100
                    textView.setText(R.string.batch_done)
                    // Hiding the cover marks success; showFailure shows it again.
                    container.visibility = View.GONE
                    BatchImage.images.add(it)
                    // Bitmaps and keys are appended in completion order, not row order, so the
                    // order's key list follows whichever photos finished first.
                    BatchImage.selectedImages.add(key)
                    // The row that brings the count to images.size triggers createOrder with
                    // spec.id; with three photos, that is the third one to finish.
                    finished++
                    if (finished == images.size) createOrder(photoId)
                }, { showFailure(textView, container, it) }))
    }

    // This is the shared end of every failure path. e is null when a task reported failure without
    // an exception.
    private fun showFailure(textView: TextView, container: View, e: Throwable?) {
        LogUtil.e(e)
        textView.setText(R.string.batch_failed)
        container.visibility = View.VISIBLE
    }

    /** The finished photos become one batch order, which opens in its detail screen. */
    private fun createOrder(specId: Int?) {
        // The key list is copied, so later changes to BatchImage.selectedImages do not alter the
        // request.
        disposable.add(activity.networkService.BatchOrder(BatchOrderRequest(specId, ArrayList(BatchImage.selectedImages)))
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe({
                    // The cast picks the Parcelable putExtra overload. The batch screen closes
                    // once the detail screen has started.
                    activity.startIntent(Intent(activity, OrderBatchDetailActivity::class.java).putExtra("ORDER", it.order as Parcelable))
                    activity.finish()
                }, { Toasts.showError(it) }))
    }

    companion object {
        /**
         * Waits 3 s between polls of either task; the code sets no cap on the number of polls.
         */
        private const val POLL_DELAY = 3000L

        /** A finished cut goes on to the backdrop; a running one is asked again after a while. */
        @JvmStatic
        fun cutBitmapResult(presenter: BatchUploadAdapter, photoId: Int?, photoSpec: PhotoSpec, position: Int, imageView: ImageView,
                            textView: TextView, progressView: MyProgressView, container: View, path: String, result: dealcutBitmap) {
            val cutKey = result.cutResult?.cutKey
            when {
                // Only an exact, case-sensitive SUCCESS with a non-null key advances, and it
                // always uses the first backdrop, index 0.
                result.status == "SUCCESS" && cutKey != null ->
                    presenter.changeBackground(photoId, photoSpec, position, imageView, textView, progressView, container, cutKey, 0)
                // A SUCCESS without a key, or FAILURE in any letter case such as "failure", ends
                // the row. Any other status, including an empty one, counts as still running.
                result.status == "SUCCESS" || result.status.equals("FAILURE", true) ->
                    presenter.showFailure(textView, container, null)
                else -> {
                    // Each pending answer adds 5, capped at 60. From 30 it takes six polls (35,
                    // 40, ... 60), after which the bar stays still while polling goes on.
                    progressView.progress = minOf(progressView.progress + 5, 60)
                    // Handler() binds to the calling thread's Looper, so this branch needs a
                    // thread that has one. The repeat goes through queryCut, which sends a fresh
                    // request.
                    Handler().postDelayed({
                        presenter.queryCut(photoId, photoSpec, position, imageView, textView, progressView, container, path)
                    }, POLL_DELAY)
                }
            }
        }

        /** A finished backdrop is shown as the row's result; a running one is asked again after a while. */
        @JvmStatic
        fun changeBitmapResult(presenter: BatchUploadAdapter, photoId: Int?, photoSpec: PhotoSpec, position: Int, imageView: ImageView,
                               textView: TextView, progressView: MyProgressView, container: View, path: String, sizeIndex: Int,
                               result: ChangeBitmap) {
            val changed = result.result
            when {
                // A SUCCESS that lacks cutImage falls through to the failure branch below.
                result.status == "SUCCESS" && changed?.cutImage != null ->
                    presenter.showResult(photoId, imageView, textView, progressView, container, changed.cutImage, changed.path)
                result.status == "SUCCESS" || result.status.equals("FAILURE", true) ->
                    presenter.showFailure(textView, container, null)
                else -> {
                    // Progress starts at 70 after changeBackground, so four pending answers reach
                    // the cap of 90 (75, 80, 85, 90).
                    progressView.progress = minOf(progressView.progress + 5, 90)
                    // Polls the same task path with the same backdrop index after POLL_DELAY.
                    Handler().postDelayed({
                        presenter.queryChange(photoId, photoSpec, position, imageView, textView, progressView, container, path, sizeIndex)
                    }, POLL_DELAY)
                }
            }
        }
    }
}

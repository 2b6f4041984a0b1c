package com.cymezo.idpicture.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.cymezo.idpicture.App
import com.cymezo.idpicture.bean.CutRequest
import com.cymezo.idpicture.bean.ImageResult
import com.cymezo.idpicture.bean.photo.Backdrop
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

/**
 * Cuts the person out of a photo for a spec: the photo is uploaded, the backend's cut task is
 * started and polled, and the cut image is downloaded. The keys of the uploaded photo and of the
 * cut stay here for the screens that order the photo; backdrop images stay in [images] by id.
 * The result goes to the handler set with [setAction], a failure to the one set with [setError].
 */
object ImageProcess {

    interface actionBack {
        fun onSuccess()

        fun onFailure()
    }

    /** Backdrop images by backdrop id, each loaded once and kept at 100x100. */
    val images: HashMap<Int, Bitmap> = hashMapOf()

    /** Key of the uploaded photo; null until a cut has uploaded one. */
    var originimageKey: String? = null
        private set

    /** Key of the cut image; null until a cut has finished. */
    var imageKey: String? = null
        private set

    private var action: ((ImageResult) -> Unit)? = null
    private var error: ((Throwable) -> Unit)? = null
    private val disposables = CompositeDisposable()

    /** The cut task is asked again after this many ms while it runs, at most [MAX_POLLS] times. */
    private const val POLL_DELAY = 3000L
    private const val MAX_POLLS = 40

    fun setAction(action: (ImageResult) -> Unit) {
        this.action = action
    }

    fun setError(error: (Throwable) -> Unit) {
        this.error = error
    }

    /** Before a new photo's cut: forgets the last photo's state, and [stop]s. */
    fun reset() {
        NewImages.clearAll()
        stop()
    }

    /** Stops a running cut and forgets the handlers and keys of the last one. */
    private fun stop() {
        disposables.clear()
        action = null
        error = null
        originimageKey = null
        imageKey = null
    }

    /** As [stop], and drops the backdrop images too; the photo itself stays for the screens before. */
    fun release() {
        stop()
        images.clear()
    }

    /**
     * Cuts [bitmap] for [spec] on the IO scheduler; the handlers run on the main thread. With
     * [addBg] the spec's first backdrop is drawn behind the cut; without [needCut] the photo is
     * only uploaded and comes back as it is.
     */
    fun cut(bitmap: Bitmap, spec: PhotoSpec, addBg: Boolean = true, needCut: Boolean = true) {
        disposables.add(
            Observable.fromCallable { process(bitmap, spec, addBg, needCut) }
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe({ result -> action?.invoke(result) }, { e -> error?.invoke(e) })
        )
    }

    /** Cuts the photo at [originPath] (the URL of a draft's original) for [spec], without backdrop. */
    fun startCutWithOrigin(originPath: String, spec: PhotoSpec) {
        disposables.add(
            Observable.fromCallable { process(FileUtil.downloadBitmap(originPath), spec, false, true) }
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe({ result -> action?.invoke(result) }, { e -> error?.invoke(e) })
        )
    }

    /** Loads the images of the spec's backdrops that have one into [images]. */
    fun loadBackdrops(spec: PhotoSpec, callback: actionBack) {
        disposables.add(
            Observable.fromCallable {
                spec.backdrops.forEach { backdrop ->
                    val url = backdropUrl(backdrop)
                    val id = backdrop.id
                    if (url != null && id != null && !images.containsKey(id)) {
                        images[id] = BitmapUtil.scaleExact(100, 100, ImageLoader.loadBitmap(url))
                    }
                }
                true
            }
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe({ callback.onSuccess() }, { e ->
                    LogUtil.e(e)
                    callback.onFailure()
                })
        )
    }

    private fun backdropUrl(backdrop: Backdrop): String? = backdrop.imgUrl ?: backdrop.imageUrl ?: backdrop.url

    // Runs on the IO scheduler: every request blocks until it is answered.
    private fun process(bitmap: Bitmap, spec: PhotoSpec, addBg: Boolean, needCut: Boolean): ImageResult {
        val networkService = App.instance.appComponent.networkService
        val origin = networkService.ossUpload().map(ResponseBodyMapper()).blockingFirst().origin
        val key = origin.key ?: origin.objectKey
        OssUploader.upload(origin.uploadUrl ?: origin.url!!, FileUtil.bitmapToPngBytes(bitmap), null, key).close()
        originimageKey = key
        if (!needCut) {
            imageKey = key
            return ImageResult(bitmap, key, key, bitmap)
        }

        // Specs without a cut template are cut to their pixel size.
        val request = if (spec.cutId == null || spec.cutId == 0) {
            CutRequest(height = spec.heightPx, width = spec.widthPx, cutOptions = spec.cutOptions.joinToString(), originKey = key)
        } else {
            CutRequest(cutId = spec.cutId, cutOptions = spec.cutOptions.joinToString(), originKey = key)
        }
        val task = networkService.cutPicForSmart(request).map(ResponseBodyMapper()).blockingFirst()
        var polls = 0
        while (true) {
            val state = networkService.getDealCutBitmap(task.url).map(ResponseBodyMapper()).blockingFirst()
            when {
                state.status == "SUCCESS" -> {
                    val cutResult = state.cutResult ?: throw Throwable("抠图失败")
                    val cut = FileUtil.downloadBitmap(cutResult.imageUrls!!.first())
                    val image = if (addBg) drawOnBackdrop(cut, spec.backdrops.firstOrNull()) else cut
                    imageKey = cutResult.imageKey ?: cutResult.cutKey
                    return ImageResult(image, imageKey ?: "", key, image)
                }
                state.status.equals("FAILURE", true) || ++polls >= MAX_POLLS -> throw Throwable("抠图失败")
                else -> Thread.sleep(POLL_DELAY)
            }
        }
    }

    // The backdrop's gradient fills the whole cut before the cut is drawn over it.
    private fun drawOnBackdrop(cut: Bitmap, backdrop: Backdrop?): Bitmap {
        if (backdrop == null) return cut
        val result = Bitmap.createBitmap(cut.width, cut.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val gradient = BitmapUtil.createGradientDrawable(backdrop)
        gradient.setBounds(0, 0, cut.width, cut.height)
        gradient.draw(canvas)
        canvas.drawBitmap(cut, 0f, 0f, Paint().apply { enableSmoothPaint() })
        return result
    }
}

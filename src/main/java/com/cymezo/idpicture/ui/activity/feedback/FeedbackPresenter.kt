/*
 * Runs a feedback screen: it loads feedback categories, decodes picked images, and submits
 * feedback either directly or after uploading images. With images, it first asks the server for
 * one upload token per image. It then PUTs each bitmap as PNG bytes to its token URL and finally
 * posts the feedback carrying the shared token. Each subscription is kept in a disposables
 * container, and every callback re-reads the nullable view, so a detached view gets no calls. A
 * failure at any stage reaches the view's onSubmitFailed.
 */
package com.cymezo.idpicture.ui.activity.feedback

import android.graphics.Bitmap
import com.google.gson.JsonObject
import com.cymezo.idpicture.bean.Feedback
import com.cymezo.idpicture.bean.FeedbackTokenResult
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BasePresenter2
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.OssUploader
import com.cymezo.idpicture.util.Toasts
import io.reactivex.Observable
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException

class FeedbackPresenter : BasePresenter2<FeedbackView>() {

    /**
     * Any error while loading categories shows the no-data state instead of an error.
     */
    fun loadCategories() {
        val v = view ?: return
        val d = v.networkService
            .FeedbacksCategories()
            .map(ResponseBodyMapper())
            .compose(HttpErrorHandler.createErrorMapper())
            .doOnSubscribe { }
            .doOnTerminate { }
            .subscribe(
                { categories -> view?.onCategoriesLoaded(categories) },
                { _ -> view?.onNoData() }
            )
        disposables.add(d)
    }

    /**
     * Null or empty images skip the token request and post directly. Otherwise, for example three
     * bitmaps request quantity 3, and success continues in submitWithImages.
     */
    fun submit(feedback: Feedback, images: List<Bitmap>? = null) {
        if (images.isNullOrEmpty()) {
            submitFeedback(feedback)
            return
        }
        val v = view ?: return
        val d = v.networkService
            .getFeedbackUpload(mapOf("quantity" to images.size))
            .map(ResponseBodyMapper())
            .compose(HttpErrorHandler.createErrorMapper())
            .doOnSubscribe { view?.showToast("") }
            .subscribe(
                { result -> submitWithImages(feedback, result, images) },
                { throwable -> onSubmitFailed(feedback, throwable) }
            )
        disposables.add(d)
    }

    fun submitWithImages(
        feedback: Feedback,
        result: FeedbackTokenResult,
        images: List<Bitmap>
    ) {
        // The token is stored on the feedback before the view check, so the later postFeedback
        // call carries it.
        feedback.token = result.token
        view ?: return
        // Uploading inside fromCallable means an IOException from any single upload goes to the
        // error callback, and the feedback is then never posted.
        val d = Observable
            .fromCallable { uploadImagesToTokens(result, images) }
            .compose(HttpErrorHandler.createErrorMapper())
            .doOnSubscribe { view?.showToast("") }
            .subscribe(
                { submitFeedback(feedback) },
                { throwable -> onSubmitFailed(feedback, throwable) }
            )
        disposables.add(d)
    }

    /**
     * Stores the token and posts the feedback through an Observable that only emits Unit, without
     * uploading any image.
     */
    private fun uploadAndSubmit(
        feedback: Feedback,
        result: FeedbackTokenResult,
        images: List<Bitmap>
    ) {
        feedback.token = result.token
        view ?: return
        val d = Observable
            .fromCallable<Unit> { Unit }
            .compose(HttpErrorHandler.createErrorMapper())
            .doOnSubscribe { view?.showToast("") }
            .subscribe(
                { _ -> submitFeedback(feedback) },
                { throwable -> onSubmitFailed(feedback, throwable) }
            )
        disposables.add(d)
    }

    private fun uploadImagesToTokens(result: FeedbackTokenResult, images: List<Bitmap>) {
        // Tokens are paired with images by position, so images needs at least as many entries as
        // tokens or indexing throws. Images beyond the token count are not uploaded.
        for ((index, token) in result.tokens.withIndex()) {
            val bytes = FileUtil.bitmapToPngBytes(images[index])
            val request = Request.Builder()
                .url(token.url)
                .put(RequestBody.create(null, bytes))
                .build()
            // use closes each response. A non-success code throws and stops the loop, so later
            // images are skipped.
            OssUploader.client2().newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("Image upload failed: ${response.code()}")
            }
        }
    }

    /**
     * doOnTerminate dismisses loading on both outcomes, which is why the error path calls the view
     * directly instead of the presenter's onSubmitFailed.
     */
    private fun submitFeedback(feedback: Feedback) {
        val v = view ?: return
        val d = v.networkService
            .postFeedback(feedback)
            .map(ResponseBodyMapper())
            .compose(HttpErrorHandler.createErrorMapper())
            .doOnSubscribe { view?.showToast("") }
            .doOnTerminate { view?.dismissLoading() }
            .subscribe(
                { json -> onFeedbackResponse(json) },
                { throwable -> view?.onSubmitFailed(feedback, throwable) }
            )
        disposables.add(d)
    }

    /**
     * The JSON body is ignored, so any response that passes the mappers counts as success.
     */
    private fun onFeedbackResponse(json: JsonObject) {
        view?.onSubmitSuccess()
    }

    private fun onSubmitFailed(feedback: Feedback, throwable: Throwable) {
        view?.onSubmitFailed(feedback, throwable)
        view?.dismissLoading()
    }

    /**
     * A null path toasts and returns before the view is checked. Decoded images are bounded to
     * 1000 on each side, and the subscription goes into the view's disposable container.
     */
    fun loadImage(path: String?) {
        if (path == null) {
            Toasts.showShort("未能获取图片")
            return
        }

        val v = view ?: return
        val d = Observable
            .fromCallable { loadScaledBitmap(path, 1000) }
            .compose(HttpErrorHandler.createErrorMapper())
            .doOnSubscribe { view?.showToast("") }
            .doOnTerminate { view?.dismissLoading() }
            .subscribe(
                { bitmap -> onBitmapLoaded(bitmap) },
                { _ -> Toasts.showError(Throwable("图片获取失败")) }
            )
        v.disposable.add(d)
    }

    private fun onBitmapLoaded(bitmap: Bitmap) {
        view?.addImage(bitmap)
    }

    /**
     * A failed decode throws, which routes to the loadImage error toast. A decoded bitmap is
     * rotated according to the file's EXIF data.
     */
    private fun loadScaledBitmap(path: String, maxSize: Int): Bitmap {
        val bitmap = BitmapUtil.decodeFileScaled(path, maxSize, maxSize)
            ?: throw RuntimeException("图片异常，请重新选择~~")

        return BitmapUtil.rotateByExif(path, bitmap)
    }
}

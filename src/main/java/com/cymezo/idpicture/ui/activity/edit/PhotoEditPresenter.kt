/*
 * Drives the photo-edit view through backend calls. Most methods do nothing unless a view is
 * attached, build an Rx chain on networkService, unwrap bodies with ResponseBodyMapper, map errors
 * through HttpErrorHandler and keep the subscription in disposables. Results go back to view
 * methods or to the caller's callbacks. The callbacks read view again because it may be gone by
 * the time a response arrives. retouch sends a cut request and then polls the returned task
 * through retouchResult until a final result arrives.
 */
package com.cymezo.idpicture.ui.activity.edit

import com.cymezo.idpicture.App
import com.cymezo.idpicture.bean.BitmapCheckRespon
import com.cymezo.idpicture.bean.CutRequest
import com.cymezo.idpicture.bean.CutResponse
import com.cymezo.idpicture.bean.ImageResult
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.bean.photo.Backdrop
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BasePresenter2
import com.cymezo.idpicture.util.AppUtil
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.ImageLoader
import com.cymezo.idpicture.util.ImageProcess
import com.cymezo.idpicture.view.maskEdit.CutCallback
import com.cymezo.idpicture.view.maskEdit.AuditResultCallback
import com.cymezo.idpicture.view.maskEdit.ImageCheckCallback

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

class PhotoEditPresenter : BasePresenter2<PhotoEditView>() {

    fun loadClothes(specid: Int? = null) {
        view?.run {
            disposables.add(networkService.getClothes(specid)
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .subscribe({ view?.showClothes(it) }, { view?.showError(it) }))
        }
    }

    /**
     * action gets true only when the response has a non-empty specs list that contains specid. A
     * null or empty list, a timeout after 5 seconds or any error all give false. The toast on
     * subscribe depends on isneedDialog, but dismissLoading runs on termination either way.
     */
    fun loadReviewSpecs(specid: Int?, isneedDialog: Boolean = true, action: (Boolean) -> Unit) {
        view?.run {
            disposables.add(networkService.reviewSpecs()
                    .map(ResponseBodyMapper())
                    .timeout(5, TimeUnit.SECONDS)
                    .compose(HttpErrorHandler.createErrorMapper())
                    .doOnSubscribe { if (isneedDialog) view?.showToast("保存中") }
                    .doOnTerminate { view?.dismissLoading() }
                    .subscribe({
                        (it.specs?.takeIf { it.isNotEmpty() })?.apply {
                            // For example, specid 7 against specs [3, 7] gives true, and against
                            // [3] gives false.
                            if (contains(specid)) action(true) else action(false)
                        } ?: action(false)
                    }, {
                        action(false)
                    }))
        }
    }

    /**
     * specid is sent as imageViewId and key as url, with the one backdrop wrapped in a list.
     * Errors reach onError with their message, or with the throwable's text when the message is
     * null.
     */
    fun checkBitmap(specid: Int, key: String, backdrop: Backdrop, action: ImageCheckCallback) {
        view?.run {
            disposables.add(networkService.BitmapCheck(BitmapCheckRespon(imageViewId = specid, url = key, backdrops = listOf(backdrop)))
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .subscribe({
                        action.onSuccess(it)
                    }, {
                        action.onError(it.message ?: it.toString())
                    }))
        }
    }

    // group_id is accepted but not sent with the request
    fun loadStoragePrice(id: Int?, count: Int? = null, group_id: Int = 0, business_type: String? = null) {
        // Any failure, including the 5-second timeout, reaches showFailure without the error
        // itself.
        view?.run {
            disposables.add(networkService.getStoragePrice(id, count, business_type)
                    .map(ResponseBodyMapper())
                    .timeout(5, TimeUnit.SECONDS)
                    .compose(HttpErrorHandler.createErrorMapper())
                    .subscribe({
                        view?.showStoragePrice(it)
                    }, {
                        view?.showFailure()
                    }))
        }
    }

    fun loadBanner() {
        view?.also {
            Observable
                    .fromCallable {
                        // The load runs inside fromCallable, so it happens only at subscription.
                        // The error handler does nothing, so a failed load leaves the banner as it
                        // was.
                        ImageLoader.loadBitmap("https://assets.example/banner/explore-more.png")
                    }
                    .compose(HttpErrorHandler.createErrorMapper())
                    .subscribe({
                        view?.showBanner(it)
                    }, {

                    })
        }
    }

    fun loadTuringTemplates(string: String? = null) {
        view?.run {
            disposables.add(networkService.getTuringTemplates()
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .subscribe({
                        // The list is chosen by a case-insensitive substring match. "woman" is
                        // tested before "child", so "Woman_Adult" gives womanTemplates, and a
                        // string holding both words still gives womanTemplates. Null or any other
                        // text gives defaultTemplates.
                        if (null != string) {
                            if (string.toLowerCase().contains("woman")) {
                                view?.showTuringTemplates(it.womanTemplates)
                            } else {
                                if (string.toLowerCase().contains("child")) {
                                    view?.showTuringTemplates(it.childTemplates)
                                } else {
                                    view?.showTuringTemplates(it.defaultTemplates)
                                }
                            }
                        } else {
                            view?.showTuringTemplates(it.defaultTemplates)
                        }

                    }, {
                        view?.showLoadError(it)
                    }))
        }

    }

    fun auditReview(specid: Int, key: String, backdrop: Backdrop, action: AuditResultCallback) {
        view?.run {
            // The request is built the same way as in checkBitmap, but a loading toast is shown
            // here and dismissed on termination.
            disposables.add(networkService.auditReview(BitmapCheckRespon(imageViewId = specid, url = key, backdrops = listOf(backdrop)))
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .doOnSubscribe { view?.showToast("官方照片处理工具处理中... ") }
                    .doOnTerminate { view?.dismissLoading() }
                    .subscribe({ result ->
                        result.result?.also {
                            // Success needs a non-null result.result. A response without one goes
                            // to onError with the response's message or the fixed fallback text.
                            action.onSuccess(result)
                        } ?: action.onError(result.message
                                ?: "审核失败")
                    }, {
                        action.onError(it.message ?: "审核失败")
                    }))
        }
    }

    /**
     * Has the backend retouch the uploaded photo (ImageProcess.originimageKey) for [spec] with the
     * chosen beauty [template], the beauty levels and the cloth, waits for the task and hands the
     * retouched cut-out to [callback].
     */
    fun retouch(spec: PhotoSpec, clothKey: String?, beauty: Map<String, Int>?, template: String?, callback: CutCallback) {
        view?.run {
            // A cutId of 0 is treated like a missing one.
            val noCutId = spec.cutId == 0 || spec.cutId == null
            // With a cut id, only that id is sent and height and width stay null. Without one,
            // heightPx and widthPx are sent instead. For example, cutId 12 gives (12, null, null,
            // null, …), and cutId 0 gives (null, null, heightPx, widthPx, …). cutOptions are
            // joined with the default ", " separator.
            val request = CutRequest(if (noCutId) null else spec.cutId, null, if (noCutId) spec.heightPx else null,
                    if (noCutId) spec.widthPx else null, clothKey, spec.cutOptions.joinToString(), beauty, null,
                    ImageProcess.originimageKey, doRefine = true, beautyTemplate = template)
            // The first response only carries a task url. flatMap polls it, and the final result's
            // filePath is then downloaded and decoded into the bitmap. The non-null asserts on
            // filePath and imageKey turn missing values into errors that reach the error branch.
            disposables.add(networkService.cutPicForSmart(request)
                    .map(ResponseBodyMapper())
                    .flatMap { task -> retouchResult(task.url) }
                    .map { ImageResult(FileUtil.decodeBitmap(FileUtil.downloadBytes(it.filePath!!)), it.imageKey!!, it.originKey) }
                    .compose(HttpErrorHandler.createErrorMapper())
                    .doOnSubscribe { view?.showToast("精修中...") }
                    .subscribe({ callback.onImageResult(it) }, {
                        // On any failure, including a polled FAILURE status, the error is shown
                        // and the callback is also told through onFailure.
                        view?.showError(it)
                        callback.onFailure()
                    }))
        }
    }

    /** Polls the retouch task every 3 seconds until it is done. */
    private fun retouchResult(taskUrl: String): Observable<CutResponse> =
            App.instance.appComponent.networkService.getDealCutBitmap(AppUtil.host.replace("/v1/", "") + taskUrl)
                    .map(ResponseBodyMapper())
                    .flatMap {
                        // The poll url is AppUtil.host with "/v1/" removed, followed by taskUrl.
                        // SUCCESS with a cutResult emits it. FAILURE in any case, or SUCCESS
                        // without a cutResult, fails with the status as the message. Any other
                        // status waits 3 seconds and calls retouchResult again with the same url.
                        if (it.status == "SUCCESS" && it.cutResult != null) Observable.just(it.cutResult!!)
                        else if (it.status.equals("FAILURE", true) || it.status == "SUCCESS") Observable.error(Throwable(it.status))
                        else Observable.timer(3, TimeUnit.SECONDS).flatMap { _ -> retouchResult(taskUrl) }
                    }
}

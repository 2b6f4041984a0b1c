/*
 * Presenter1 is an abstract presenter that sends requests through the attached OrderCallback's
 * networkService and reports results back to that view. A screen attaches itself, calls a load,
 * submit or cut method, and detaches when done. Detach stops every pending request and drops the
 * view. All order submissions share postOrder, and cutPhoto starts a server-side cut, then polls
 * its task until a final status.
 */
package com.cymezo.idpicture.ui.activity.preview

import com.cymezo.idpicture.App
import com.cymezo.idpicture.bean.CutRequest
import com.cymezo.idpicture.bean.order.OrderResult
import com.cymezo.idpicture.bean.order.StorageOrder
import com.cymezo.idpicture.bean.order.StorageOrder1
import com.cymezo.idpicture.bean.order.TuringQuest
import com.cymezo.idpicture.bean.order.TuringQuest1
import com.cymezo.idpicture.bean.photo.CutOrderRequest
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.util.AppUtil
import com.cymezo.idpicture.util.ImageProcess
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

interface CutOrderContract {

    /**
     * Loads the storage price and creates the orders of the preview screens; results go to [view].
     */
    abstract class Presenter1 {
        var view: OrderCallback? = null
        /**
         * Every request of this presenter is added here, so detach can stop them together.
         */
        private val disposables = CompositeDisposable()

        fun attach(view: OrderCallback) {
            this.view = view
        }

        fun detach() {
            // clear, unlike dispose, leaves the composite usable, so requests made after a later
            // attach still run.
            disposables.clear()
            view = null
        }

        fun loadSpec(specId: Int?) {
            // Each request method returns early while no view is attached. The callbacks read
            // this.view, so they reach whichever view is attached when the answer comes.
            val view = view ?: return
            disposables.add(view.networkService.getStoragePrice(specId)
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .subscribe({ this.view?.onPriceLoaded(it) }, { this.view?.onError(it) }))
        }

        /** Orders the retouched photo on the spec's normal backdrop, in the cloth of [clothKey] if any. */
        fun submitTuringOrder(spec: PhotoSpec, clothKey: String?, beautify: Map<String, Int>?, quest: TuringQuest1, useLocal: Boolean) {
            val view = view ?: return
            // copy leaves the caller's quest unchanged and sends one whose clothKey is replaced.
            postOrder(view.networkService.getTuringOrder1(quest.copy(clothKey = clothKey)))
        }

        /** Orders the retouched photo on a paper backdrop. */
        fun submitOrder(spec: PhotoSpec, clothKey: String?, beautify: Map<String, Int>?, quest: TuringQuest, useLocal: Boolean) {
            val view = view ?: return
            postOrder(view.networkService.getTuringOrder(quest))
        }

        /** Orders the uploaded photo cut to a spec (orders/cut). */
        fun submitCutOrder(request: CutOrderRequest) {
            val view = view ?: return
            postOrder(view.networkService.CropOrder(request))
        }

        fun saveStorageOrder(order: StorageOrder?, originimageKey: String, normalImageKey: String?, backImageKey: String?) {
            val view = view ?: return
            // A given order is changed in place: its three keys are overwritten before posting.
            val body = order ?: StorageOrder()
            body.originKey = originimageKey
            body.normalImageKey = normalImageKey
            body.backImageKey = backImageKey
            postOrder(view.networkService.postStorage(body))
        }

        fun saveStorageOrder1(order: StorageOrder1?, originimageKey: String, normalImageKey: String?, backImageKey: String?) {
            val view = view ?: return
            val body = order ?: StorageOrder1()
            body.originKey = originimageKey
            body.normalImageKey = normalImageKey
            body.backImageKey = backImageKey
            postOrder(view.networkService.postStorage1(body))
        }

        /**
         * Cuts the uploaded photo for [spec] with the beauty settings and hands the result image
         * urls to [callback]; a failed cut hands on an empty list.
         */
        fun cutPhoto(spec: PhotoSpec, beautify: Map<String, Int>?, clothKey: String?, callback: ((List<String>) -> Unit)?) {
            val view = view ?: return
            val handler = CutOrderPresenter.CutResultHandler(Ref.ObjectRef<MutableList<String>>().apply { element = mutableListOf() }, callback)
            // A cutId of 0 or null means no preset cut, so height and width in pixels are sent
            // instead; cutId 7 sends 7 with no sizes. cutOptions are joined with ", ", so ["a",
            // "b"] becomes "a, b".
            val noCutId = spec.cutId == 0 || spec.cutId == null
            val request = CutRequest(if (noCutId) null else spec.cutId, null,
                    if (noCutId) spec.heightPx else null, if (noCutId) spec.widthPx else null,
                    clothKey, spec.cutOptions.joinToString(), beautify, null, ImageProcess.originimageKey)
            // The first response names a task url, and flatMap hands it to pollCut, whose final
            // result or error reaches the handler.
            disposables.add(view.networkService.cutPicForSmart(request)
                    .map(ResponseBodyMapper())
                    .flatMap { task -> pollCut(task.url) }
                    .compose(HttpErrorHandler.createErrorMapper())
                    .subscribe({ handler.onSuccess(it) }, { handler.onError(it) }))
        }

        /**
         * The poll url is AppUtil.host with every "/v1/" removed, followed by the task url.
         * SUCCESS with a cutResult emits it. FAILURE in any case, or SUCCESS without a result,
         * errors with the status as message. Any other status waits 3 seconds and asks again,
         * until a final status or detach.
         */
        private fun pollCut(taskUrl: String): Observable<com.cymezo.idpicture.bean.CutResponse> =
                App.instance.appComponent.networkService
                        .getDealCutBitmap(AppUtil.host.replace("/v1/", "") + taskUrl)
                        .map(ResponseBodyMapper())
                        .flatMap { result ->
                            when {
                                result.status == "SUCCESS" && result.cutResult != null -> Observable.just(result.cutResult!!)
                                result.status.equals("FAILURE", true) || result.status == "SUCCESS" ->
                                    Observable.error(Throwable(result.status))
                                else -> Observable.timer(3, TimeUnit.SECONDS).flatMap { pollCut(taskUrl) }
                            }
                        }

        /**
         * The body is unwrapped and errors are mapped; onOrderCreated gets the order inside the
         * result.
         */
        private fun postOrder(request: Observable<retrofit2.adapter.rxjava2.Result<OrderResult>>) {
            disposables.add(request
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .subscribe({ view?.onOrderCreated(it.order) }, { view?.onError(it) }))
        }
    }
}

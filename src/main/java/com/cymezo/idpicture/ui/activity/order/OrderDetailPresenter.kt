/*
 * Runs the order detail's requests and image work for its view. loadOrder and cancelOrder hand the
 * server's order to onLoadOrderSuccess, while showOrder stores an order. cancelOrder, sendEmail,
 * the saves and getBackdrops rely on that stored order, doing nothing or returning an empty list
 * until one is set. Every subscription goes into disposables, and each callback looks up this.view
 * again, so a view detached mid-request gets no call.
 */
package com.cymezo.idpicture.ui.activity.order

import android.graphics.Bitmap
import android.graphics.Canvas
import com.cymezo.idpicture.bean.Email
import com.cymezo.idpicture.bean.optional_infos
import com.cymezo.idpicture.bean.order.Order
import com.cymezo.idpicture.bean.photo.Backdrop
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BasePresenter2
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.Toasts
import io.reactivex.Observable

/**
 * The order detail's requests: the order, its cancel, lottery banners, team items and email, and
 * the previews and album saving of the images FetchHelper downloaded.
 */
class OrderDetailPresenter : BasePresenter2<OrderDetailMvpView>() {
    private var order: Order? = null

    fun loadOrder(id: Int) {
        val view = view ?: return
        view.onStartFetchOrder()
        disposables.add(
            view.networkService.getOrder(id)
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe({ this.view?.onLoadOrderSuccess(it.order) }, {
                    Toasts.showError(it)
                    this.view?.onLoadOrderFailed()
                })
        )
    }

    fun showOrder(order: Order) {
        this.order = order
        // Previews of an earlier order are cleared as soon as a new one is stored.
        view?.clearPreviews()
    }

    fun getBackdrops(): List<Backdrop> = order?.photo?.backdrops ?: emptyList()

    /** Shows the downloaded photo, over [back] when the backdrop has an image, and its sheet. */
    fun setImage(back: Bitmap?, isPaid: Boolean) {
        // With no downloaded photo, nothing is shown and doneLoadingImage is not called.
        val single = FetchHelper.single ?: return
        // A backdrop is scaled to the photo's width and height and copied as a mutable ARGB_8888
        // bitmap, because a Canvas can only draw into a mutable bitmap. The photo is then drawn
        // over it from the top-left corner.
        val preview = if (back == null) single else BitmapUtil.scaleExact(single.width, single.height, back).copy(Bitmap.Config.ARGB_8888, true).also {
            Canvas(it).drawBitmap(single, 0f, 0f, null)
        }
        view?.doneLoadingImage()
        // Without a sheet image, the preview also stands in for the sheet.
        view?.showPreview(preview, FetchHelper.paper ?: preview)
    }

    /** Saves every photo the order delivers. */
    fun savePictures() {
        view?.showCombingLoadingDialog()
        val order = order ?: return
        // FetchHelper.download is passed as a lambda, so it runs inside save's fromCallable at
        // subscription, and its failures reach onSaveImageError just as save failures do.
        save { FetchHelper.download(order) }
    }

    /** Saves [bitmaps] as the order's photos, into its folders of the album. */
    fun submit(bitmaps: List<Bitmap>) = save { bitmaps }

    private fun save(bitmaps: () -> List<Bitmap>) {
        val view = view ?: return
        val order = order ?: return
        disposables.add(
            Observable.fromCallable { FetchHelper.save(view.context2, order, bitmaps()) }
                .compose(HttpErrorHandler.createErrorMapper())
                .doOnTerminate { this.view?.dismissLoading() }
                .subscribe({ this.view?.onSave(it) }, { this.view?.onSaveImageError(it) })
        )
    }

    fun cancelOrder() {
        val view = view ?: return
        val id = order?.orderId ?: return
        disposables.add(
            view.networkService.cancelOrder(id)
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe({ this.view?.onLoadOrderSuccess(it.order) }, { Toasts.showError(it) })
        )
    }

    fun showLottery() {
        val view = view ?: return
        disposables.add(
            view.networkService.getBanners()
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe({ this.view?.onGetBanners(it) }, { LogUtil.e(it) })
        )
    }

    fun requestTeam(teamId: Int) {
        val view = view ?: return
        disposables.add(
            view.networkService.getGroupByid(teamId)
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe({ this.view?.onTeamLoaded(it) }, { Toasts.showError(it) })
        )
    }

    fun updateTeam(orderId: Int, groupId: Int, infos: optional_infos) {
        val view = view ?: return
        disposables.add(
            view.networkService.orderUpdate(orderId, groupId, infos)
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe({ this.view?.onOrderUpdateSuccess(infos) }, { this.view?.onOrderUpdateFail(it) })
        )
    }

    fun sendEmail(email: Email) {
        val view = view ?: return
        val id = order?.orderId ?: return
        disposables.add(
            view.networkService.sendEmail(id, email)
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .doOnSubscribe { this.view?.showLoading("发送中", false) }
                .doOnTerminate { this.view?.dismissLoading() }
                .subscribe({ Toasts.showShort("已发送") }, { Toasts.showError(it) })
        )
    }
}

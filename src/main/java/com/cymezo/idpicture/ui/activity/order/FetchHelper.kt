package com.cymezo.idpicture.ui.activity.order

import android.content.Context
import android.graphics.Bitmap
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.order.Order
import com.cymezo.idpicture.global.AppPaths
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.ui.activity.pay.PayLauncher
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.ImageLoader
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Downloads an order's single photo, its paper sheet and its first backdrop image, and keeps them
 * until [clear]; saves the photos an order delivers where the send actions look for them.
 */
class FetchHelper(private val context: Context, private val disposable: CompositeDisposable) {

    interface OnFinishListener {
        fun onError(throwable: Throwable?)
        fun onSuccess()
    }

    fun load(order: Order, listener: OnFinishListener) {
        val photo = order.photo
        if (photo?.singleUrl == null) {
            listener.onError(null)
            return
        }
        disposable.add(
            Observable.fromCallable {
                single = single ?: ImageLoader.loadBitmap(photo.singleUrl)
                paper = paper ?: photo.paperUrl?.let { ImageLoader.loadBitmap(it) } ?: single
                backdrop = backdrop ?: photo.backdrops.firstOrNull()?.let { it.imageUrl ?: it.url }?.let { ImageLoader.loadBitmap(it) }
                true
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ listener.onSuccess() }, { listener.onError(it) })
        )
    }

    companion object {
        var single: Bitmap? = null
        var paper: Bitmap? = null
        var backdrop: Bitmap? = null

        /** Drops the kept images, so the next load fetches them again. */
        fun clear() {
            single = null
            paper = null
            backdrop = null
        }

        /** The photos [order] delivers, downloaded: one on each colour ordered, or each photo of a batch. */
        fun download(order: Order): List<Bitmap> =
            (order.imageUrls ?: listOfNotNull(order.photo.singleUrl)).map { ImageLoader.loadBitmap(it) }

        /**
         * Saves [bitmaps] into the order's folders of the album, where the send actions look for them:
         * <order no>/标准 as JPEG and <order no>/高清 (卡通 for a cartoon order) as PNG, a photo saved
         * before staying as it is; each folder is zipped into filesDir as <order no><folder>.zip.
         * Returns the standard folder.
         */
        fun save(context: Context, order: Order, bitmaps: List<Bitmap>): String {
            val standard = File(File(AppPaths.ROOT_DIR, order.orderNo!!), context.getString(R.string.standard))
            val high = File(standard.parentFile, context.getString(if (order.type == "cartoon") R.string.cartoon else R.string.high))
            bitmaps.forEachIndexed { i, bitmap ->
                if (!File(standard, "${i + 1}.jpg").exists()) BitmapUtil.saveEdit(bitmap, standard.apply { mkdirs() }, "${i + 1}.jpg")
                if (!File(high, "${i + 1}.png").exists()) BitmapUtil.saveBytes(FileUtil.bitmapToPngBytes(bitmap), high.apply { mkdirs() }, "${i + 1}.png")
            }
            for (dir in listOf(standard, high)) {
                dir.listFiles()?.takeIf { it.isNotEmpty() }
                    ?.let { files -> FileUtil.zipFiles(files.map { it.path }.sorted(), File(context.filesDir, order.orderNo + dir.name + ".zip").path) }
            }
            return standard.path
        }

        /**
         * Shows through [show] the order that [activity] was opened for (its "ORDER", else the one
         * numbered "order_id"), and offers on the activity's right button what the order allows:
         * paying an unpaid one, saving a paid one's photos, which "show dialog" or "show dialog save"
         * does at once.
         */
        fun open(activity: ActionBarActivity, show: (Order) -> Unit) {
            val passed = activity.intent.getParcelableExtra<Order>("ORDER")
            val orders = if (passed != null) Observable.just(passed) else activity.networkService.getOrder(activity.intent.getIntExtra("order_id", 0))
                .map(ResponseBodyMapper()).map { it.order }.compose(HttpErrorHandler.createErrorMapper())
            activity.disposable.add(orders.subscribe({ order ->
                show(order)
                val button = activity.findViewById<TextView>(R.id.right)
                if (!order.isPaid) {
                    button.setText(R.string.order_list_pay_now)
                    button.setOnThrottledClickListener { PayLauncher.launch(activity, 1, order.orderId) }
                    return@subscribe
                }
                val save = {
                    activity.disposable.add(Observable.fromCallable { save(activity, order, download(order)) }
                        .compose(HttpErrorHandler.createErrorMapper())
                        .doOnSubscribe { activity.showLoading(activity.getString(R.string.saving), false) }
                        .doOnTerminate { activity.dismissLoading() }
                        .subscribe({ Toasts.showShort("已保存成功") }, { Toasts.showError(it) }))
                }
                button.setText(R.string.order_save_button)
                button.setOnThrottledClickListener { save() }
                if (activity.intent.getBooleanExtra("show dialog", false) || activity.intent.getBooleanExtra("show dialog save", false)) save()
            }, { Toasts.showError(it) }))
        }
    }
}

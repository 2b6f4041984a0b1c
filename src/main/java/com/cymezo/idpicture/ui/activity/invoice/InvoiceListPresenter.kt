/*
 * Drives the invoice screen through InvoiceView: it loads the invoice list and the pending orders,
 * sends invoices by email, and downloads invoice PDFs to local storage. Network calls share one
 * chain: body mapping, then HTTP error mapping, then a success handler and an error handler. The
 * download writes files on the IO scheduler and delivers on the main thread. Each public method
 * does nothing without an attached view, and every callback reads view again, so results arriving
 * after the view is gone are dropped.
 */
package com.cymezo.idpicture.ui.activity.invoice

import com.google.gson.JsonObject
import com.cymezo.idpicture.App
import com.cymezo.idpicture.bean.InvoiceEmail
import com.cymezo.idpicture.bean.InvoiceOrderList
import com.cymezo.idpicture.bean.InvoiceRespon
import com.cymezo.idpicture.bean.InvoiceResultBean
import com.cymezo.idpicture.global.AppPaths
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BasePresenter2
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.closeQuietly
import com.cymezo.idpicture.view.maskEdit.Action
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.FileOutputStream

class InvoiceListPresenter : BasePresenter2<InvoiceView>() {

    /**
     * Success goes to showInvoiceRespon; any mapped failure is logged and goes to
     * showRequestFailure.
     */
    fun loadInvoiceList() {
        view?.run {
            val subscription = networkService.getInvoice()
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .subscribe({
                        onInvoiceRespon(it)
                    }, {
                        onRequestFailure(it)
                    })

            disposables.add(subscription)
        }
    }

    /**
     * Same chain as loadInvoiceList, but failures go to showOrderListError rather than
     * showRequestFailure, so the view can tell the two requests apart.
     */
    fun loadPendingInvoices() {

        view?.run {
            val subscription = networkService.getPendInvoice()
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .subscribe({
                        showInvoiceOrders(it)
                    }, {
                        showRequestError(it)
                    })

            disposables.add(subscription)
        }
    }

    /**
     * showSaving's toast appears on subscribe. doOnTerminate comes after observeOn, so
     * dismissLoading runs on the main thread on both success and error.
     */
    fun saveInvoices(invoiceResultBean: List<InvoiceResultBean>) {
        view?.run {
            val subscription = Observable
                    .fromCallable { writeInvoiceFiles(invoiceResultBean) }
                    .subscribeOn(App.instance.ioScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { showSaving(it) }
                    .doOnTerminate { onSaveTerminated() }
                    .subscribe({
                        onInvoicesSaved(it)
                    }, {
                        onSaveFailed(it)
                    })

            disposable.add(subscription)
        }
    }

    private fun showSaving(disposable: Disposable) {
        view?.showToast("保存发票中 ")
    }

    private fun onInvoicesSaved(invoicePath: String) {
        view?.showSavedFile(invoicePath)
    }

    // Writes every invoice as a PDF into the invoice folder and returns that folder's path
    private fun writeInvoiceFiles(invoiceResultBean: List<InvoiceResultBean>): String {
        val picFolder = File(AppPaths.ROOT_DIR)
        FileUtil.createDirectory(picFolder)

        val downloadInvoiceFolder = File(picFolder, "发票")
        FileUtil.createDirectory(downloadInvoiceFolder)

        // A failure for one invoice, including a rejected name, is caught and logged inside the
        // loop. The loop then moves on, and the folder path is still returned, so such failures
        // never reach onSaveFailed.
        invoiceResultBean.forEachIndexed { _, element ->
            val fileName = element.name
            val invoiceFile = File(downloadInvoiceFolder, "$fileName.pdf")
            var fos: FileOutputStream? = null
            try {
                // Rejects names whose canonical path falls outside the folder. For example, a name
                // of ../x resolves to the folder's parent, fails this check and is skipped.
                if (!invoiceFile.canonicalPath.startsWith(downloadInvoiceFolder.canonicalPath + File.separator)) {
                    throw IllegalArgumentException("发票文件名无效: $fileName")
                }
                fos = FileOutputStream(invoiceFile)
                LogUtil.d(element.url.toString())
                if (element.url != null) {
                    val responseBody = FileUtil.downloadBytes(element.url!!)
                    fos.write(responseBody)
                } else {
                    Toasts.showError(Throwable("发票地址为空"))
                }
            } catch (e: Exception) {
                LogUtil.e(e)
            } finally {
                // Runs whether or not the write succeeded, so each opened stream is closed before
                // the next invoice.
                closeQuietly(fos)
            }
        }
        return downloadInvoiceFolder.absolutePath
    }

    /**
     * showSending's toast appears on subscribe; action runs only after the request succeeds.
     */
    fun sendInvoiceEmail(email: InvoiceEmail, action: Action) {
        view?.run {
            val subscription = networkService.invoicesSendEmail(email)
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .doOnSubscribe { showSending(it) }
                    .doOnTerminate { hideProgress() }
                    .subscribe({
                        onEmailSent(action, it)
                    }, {
                        // A failed send is logged and shown as an error. The progress is still
                        // hidden, but action is not run.
                        logError(it)
                        Toasts.showError(it)
                    })

            disposables.add(subscription)
        }
    }

    private fun logError(throwable: Throwable) {
        LogUtil.e(throwable)
    }

    private fun hideProgress() {
        view?.dismissLoading()
    }

    /**
     * The JsonObject response is ignored.
     */
    private fun onEmailSent(action: Action, unit: JsonObject) {
        action()
    }

    private fun showSending(disposable: Disposable) {
        view?.showToast("发送中")
    }


    /**
     * Each error handler logs before forwarding, so failures are recorded even when no view is
     * attached.
     */
    private fun showRequestError(t: Throwable) {
        LogUtil.e(t)
        view?.showOrderListError(t)
    }

    private fun onSaveTerminated() {
        view?.dismissLoading()
    }

    private fun showInvoiceOrders(it: InvoiceOrderList) {
        view?.showInvoiceOrderList(it)
    }

    private fun onSaveFailed(t: Throwable) {
        LogUtil.e(t)
        view?.showSaveFailure(t)
    }

    private fun onInvoiceRespon(it: InvoiceRespon) {
        view?.showInvoiceRespon(it)
    }

    private fun onRequestFailure(t: Throwable) {
        LogUtil.e(t)
        view?.showRequestFailure(t)
    }

}

/*
 * Runs two export-screen actions as RxJava chains: emailing an invoice through the network
 * service, and downloading a PDF into a folder under the app root on the io scheduler. Each chain
 * starts only while a view is attached and adds its subscription to the shared disposable
 * container. It shows a toast on subscribe and dismisses loading when the chain terminates.
 * Results and errors pass through the private helpers, which look the view up again because it may
 * have detached by then.
 */
package com.cymezo.idpicture.ui.activity.invoice

import com.google.gson.JsonObject
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.InvoiceEmail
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

class InvoicePresenter : BasePresenter2<InvoiceExportView>() {
    /**
     * On success only the caller's action runs; failures go to an error toast through Toasts
     * rather than through the view.
     */
    fun sendInvoiceEmail(email: InvoiceEmail, action: Action) {
        view?.run {
            disposable.add(
                networkService
                    .invoicesSendEmail(email)
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .doOnSubscribe { showSendingProgress(this@InvoicePresenter, it) }
                    .doOnTerminate { dismissSendLoading(this@InvoicePresenter) }
                    .subscribe({ onEmailSent(action, it) }, { showErrorToast(it) })
            )
        }
    }

    /**
     * The PDF work runs on the io scheduler and its result comes back on the main thread, where
     * the saved folder path is handed to the view.
     */
    fun exportPdf(uri: String, name: String) {
        view?.run {
            disposable.add(
                Observable.fromCallable { savePdfInBackground(this@InvoicePresenter, uri, name) }
                    .subscribeOn(App.instance.ioScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { showSavingProgress(this@InvoicePresenter, it) }
                    .doOnTerminate { dismissExportLoading(this@InvoicePresenter) }
                    .subscribe({ onPdfSaved(this@InvoicePresenter, it) }, { showError(this@InvoicePresenter, it) })
            )
        }
    }

    /**
     * Writes ROOT_DIR/发票/<name>.pdf and replaces any file with that name. Download or write errors
     * are logged and rethrown. The folder path, not the file path, is returned on success.
     */
    private fun savePdfToFolder(uri: String, name: String): String {
        val mainFolder = File(AppPaths.ROOT_DIR).apply { FileUtil.createDirectory(this) }
        val targetFolder = File(mainFolder, "发票").apply { FileUtil.createDirectory(this) }
        val resultFile = File(targetFolder, "$name.pdf")
        var outStream: FileOutputStream? = null
        try {
            outStream = FileOutputStream(resultFile)
            // downloadBytes supplies the whole PDF in memory, and it is written to the file in one
            // call.
            outStream.write(FileUtil.downloadBytes(uri))
        } catch (e: Exception) {
            LogUtil.e(e)
            // Rethrowing makes fromCallable emit onError, so showError logs the same exception a
            // second time and passes it to the view.
            throw e
        } finally {
            closeQuietly(outStream)
        }
        return targetFolder.absolutePath
    }

    private fun showSendingProgress(
        invoicePresenter: InvoicePresenter,
        disposable: Disposable
    ) {
        invoicePresenter.view?.showToast("发送中")
    }

    private fun showSavingProgress(
        invoicePresenter: InvoicePresenter,
        disposable: Disposable
    ) {
        invoicePresenter.view?.showToastRes(R.string.saving)
    }

    private fun dismissSendLoading(invoicePresenter: InvoicePresenter) {
        // doOnTerminate fires after both success and error, so loading is dismissed either way,
        // but not when the chain is disposed.
        invoicePresenter.view?.dismissLoading()
    }

    private fun dismissExportLoading(invoicePresenter: InvoicePresenter) {
        invoicePresenter.view?.dismissLoading()
    }

    private fun onEmailSent(
        action: Action,
        response: JsonObject
    ) {
        // The response JSON is not read; success just triggers the action passed to
        // sendInvoiceEmail.
        action.invoke()
    }

    private fun onPdfSaved(
        invoicePresenter: InvoicePresenter,
        dir: String
    ) {
        invoicePresenter.view?.showPdfPath(dir)
    }

    private fun showError(
        invoicePresenter: InvoicePresenter,
        throwable: Throwable
    ) {
        LogUtil.e(throwable)
        // Logs before forwarding, so an export failure is recorded even when no view is attached
        // any more.
        invoicePresenter.view?.showError(throwable)
    }

    private fun showErrorToast(it: Throwable) {
        Toasts.showError(it)
    }

    /**
     * Called inside fromCallable, so it runs on the io scheduler, and its returned folder path
     * becomes the argument of onPdfSaved.
     */
    private fun savePdfInBackground(invoicePresenter: InvoicePresenter, uri: String, name: String): String {
        return invoicePresenter.savePdfToFolder(uri, name)
    }
}

/*
 * Sends an invoice request through the view's network service and passes the result back to the
 * view. The raw body is mapped to InvoiceDetailRespon and errors go through the HTTP error mapper;
 * success reaches showInvoiceDetail and failure reaches showError. The subscription is added to
 * the shared disposables.
 */
package com.cymezo.idpicture.ui.activity.invoice

import com.cymezo.idpicture.App
import com.cymezo.idpicture.bean.InvoiceDetailRespon
import com.cymezo.idpicture.bean.InvoiceRequest
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BasePresenter2
import com.cymezo.idpicture.util.LogUtil

class InvoiceCreatePresenter : BasePresenter2<InvoiceDetailView>() {

    fun createInvoice(b: InvoiceRequest) {

        // With no attached view, nothing is requested.
        view?.let {
            val subscription = it
                    .networkService
                    .getCreateInvoice(b)
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .subscribe({
                        showInvoiceDetail(it)
                    }, {
                        showCreateError(it)
                    })

            disposables.add(subscription)
        }
    }

    private fun showInvoiceDetail(it: InvoiceDetailRespon) {
        LogUtil.d(App.instance.appComponent.gson.toJson(it))
        // The view is read again here, so a response arriving after the view is gone is only
        // logged.
        view?.showInvoiceDetail(it)
    }

    private fun showCreateError(it: Throwable) {
        LogUtil.e(it)
        view?.showError(it)
    }


}

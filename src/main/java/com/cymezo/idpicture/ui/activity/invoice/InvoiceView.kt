/*
 * Callbacks through which InvoiceListPresenter reports loaded lists, save results and failures;
 * the list request and the pending-order request each have their own error method.
 */
package com.cymezo.idpicture.ui.activity.invoice

import com.cymezo.idpicture.bean.InvoiceOrderList
import com.cymezo.idpicture.bean.InvoiceRespon
import com.cymezo.idpicture.ui.BaseView2

interface InvoiceView : BaseView2 {
    fun showInvoiceRespon(it: InvoiceRespon)

    fun showInvoiceOrderList(it: InvoiceOrderList)

    fun showRequestFailure(t: Throwable)

    fun showSaveFailure(t: Throwable)

    fun showSavedFile(invoicePath: String)

    fun showOrderListError(it: Throwable)
}

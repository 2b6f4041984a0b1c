/*
 * Declares the callbacks a screen implements to receive a loaded invoice detail or a load failure.
 */
package com.cymezo.idpicture.ui.activity.invoice

import com.cymezo.idpicture.bean.InvoiceDetailRespon
import com.cymezo.idpicture.ui.BaseView2

interface InvoiceDetailView : BaseView2 {
    fun showInvoiceDetail(body: InvoiceDetailRespon)

    fun showError(throwable: Throwable)
}

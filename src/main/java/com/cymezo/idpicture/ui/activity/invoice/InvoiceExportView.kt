package com.cymezo.idpicture.ui.activity.invoice

import com.cymezo.idpicture.ui.BaseView2

/**
 * Export of one invoice: mailing it or saving its PDF; the save callbacks arrive on the main thread.
 */
interface InvoiceExportView : BaseView2 {
    /**
     * Receives the invoice folder path, not a single file.
     */
    fun showPdfPath(dir: String)

    fun showError(throwable: Throwable)
}

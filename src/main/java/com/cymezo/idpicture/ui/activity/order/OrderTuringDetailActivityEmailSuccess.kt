/*
 * Shows a short success toast for the email result, then dismisses the email result dialog; the
 * toast text is read from resources each time it runs.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.dialog.EmailResultDialog

internal class OrderTuringDetailActivityEmailSuccess(
    private val activity: OrderTuringDetailActivity,
    private val dialog: EmailResultDialog
) : () -> Unit {
    private fun showEmailSuccess() {
        com.cymezo.idpicture.util.Toasts.showShort(activity.getString(R.string.email_success))
        dialog.dismiss()
    }
    
    override fun invoke() = showEmailSuccess()
}

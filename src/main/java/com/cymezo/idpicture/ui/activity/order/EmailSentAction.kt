/*
 * A no-argument callback that shows a short toast with the activity's email success string, then
 * dismisses the email result dialog.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.dialog.EmailResultDialog
import com.cymezo.idpicture.util.Toasts

internal class EmailSentAction(
    private val activity: OrderDetailActivity,
    private val dialog: EmailResultDialog
) : () -> Unit {
    override fun invoke() {
        Toasts.showShort(activity.getString(R.string.email_success))
        dialog.dismiss()
    }
}

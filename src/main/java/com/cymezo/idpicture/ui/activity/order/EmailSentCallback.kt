/*
 * Success handler for the email-result dialog: it shows a short toast saying the email was sent,
 * then dismisses the dialog.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.ui.dialog.EmailResultDialog
import com.cymezo.idpicture.util.Toasts

/**
 * 邮件发送成功回调
 */
internal class EmailSentCallback(private val dialog: EmailResultDialog) : () -> Unit {
    override fun invoke() {
        Toasts.showShort("邮件已发送成功")
        dialog.dismiss()
    }
}

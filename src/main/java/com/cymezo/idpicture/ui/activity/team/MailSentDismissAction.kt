/*
 * Callback that shows a short toast reporting the mail as sent, then dismisses the given
 * save-option dialog.
 */
package com.cymezo.idpicture.ui.activity.team

import com.cymezo.idpicture.ui.dialog.SaveOptionDialog
import com.cymezo.idpicture.util.Toasts

internal class MailSentDismissAction(private val dialog: SaveOptionDialog) : () -> Unit {
    override fun invoke() {
        Toasts.showShort("邮件已发送成功")
        dialog.dismiss()
    }
}

/*
 * Logs event 081, then sends the chosen Email through the activity's emailService. The success
 * toast and dialog dismissal run only inside the send callback, and when emailService is null
 * nothing is sent.
 */
package com.elvera.mugshot.ui.activity.order

import com.elvera.mugshot.bean.Email
import com.elvera.mugshot.utils.Analytics
import com.elvera.mugshot.utils.ToastUtils
import com.elvera.mugshot.ui.dialog.OptionDialog

internal class EmailSendAction(
        private val dialog: OptionDialog,
        private val activity: OrderDetailActivity
) : (Email) -> Unit {
	override fun invoke(email: Email) {
		Analytics.track("081")
		activity.emailService?.send(
                email,
                action = {
	                ToastUtils.showSuccess("邮件已发送成功")
	                dialog.dismiss()
                }
        )
	}
}

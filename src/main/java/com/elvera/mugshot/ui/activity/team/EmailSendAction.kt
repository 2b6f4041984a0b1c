/*
 * Sends an email for the activity's current team group through its email sender, then shows a
 * success toast and dismisses the dialog from the callback passed to send.
 */
package com.elvera.mugshot.ui.activity.team

import com.elvera.mugshot.bean.Email
import com.elvera.mugshot.util.Analytics
import com.elvera.mugshot.util.ToastUtils
import com.elvera.mugshot.ui.dialog.EmailDialog

internal class EmailSendAction(
    private val dialog: EmailDialog,
    private val activity: TeamDetailActivity
) {

    fun sendEmail(email: Email) {
        Analytics.logEvent("081")
        val sender = activity.getEmailSender()
        if (sender != null) {
            val group = activity.getTeamGroup()
            // Skipped entirely when there is no sender; a null group or id throws before send is
            // called.
            sender.send(group?.id!!, email) {
                ToastUtils.showSuccessToast("邮件已发送成功")
                dialog.dismiss()
            }
        }
    }
}

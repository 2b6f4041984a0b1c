/*
 * Confirm handler for the send-email dialog: it clears loading, records the click, has the
 * activity send the email, then dismisses the dialog.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.ui.dialog.HintDialog
import com.cymezo.idpicture.util.recordClick

/**
 * 发送邮件弹窗的确定回调
 */
internal class ConfirmSendCallback(
    private val activity: OrderBatchDetailActivity,
    private val dialog: HintDialog
) : () -> Unit {
    override fun invoke() {
        activity.setLoading(false)
        recordClick("079")
        activity.sendEmail()
        dialog.dismiss()
    }
}

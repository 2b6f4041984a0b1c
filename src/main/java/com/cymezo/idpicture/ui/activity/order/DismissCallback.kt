/*
 * Cancel handler for the send-email dialog; invoking it only dismisses that dialog.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.ui.dialog.HintDialog

/**
 * 发送邮件弹窗的取消回调
 */
internal class DismissCallback(private val dialog: HintDialog) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
    }
}

/*
 * Callback that shows a short sent-email toast, then dismisses the save option dialog it was
 * given.
 */
package com.cymezo.idpicture.ui.activity.team

import com.cymezo.idpicture.ui.dialog.SaveOptionDialog
import com.cymezo.idpicture.util.Toasts

class EmailSentAction(private val dialog: SaveOptionDialog): () -> Unit {

    override fun invoke() {
        Toasts.showShort("邮件已发送成功")
        dialog.dismiss()
    }
}

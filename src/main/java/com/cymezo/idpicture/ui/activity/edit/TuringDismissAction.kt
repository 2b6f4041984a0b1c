/*
 * A no-argument action that dismisses the LoadingDialog it was built with.
 */
package com.cymezo.idpicture.ui.activity.edit

import com.cymezo.idpicture.ui.dialog.LoadingDialog

/**
 * 关闭弹窗
 */
internal class TuringDismissAction(
    private val dialog: LoadingDialog
) : () -> Unit {

    override fun invoke() {
        dialog.dismiss()
    }
}

/*
 * Action that closes the LoadingDialog it was built with each time it runs.
 */
package com.cymezo.idpicture.ui.activity.edit

import com.cymezo.idpicture.ui.dialog.LoadingDialog

class DismissDialogAction(private val dialog: LoadingDialog) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
    }
}

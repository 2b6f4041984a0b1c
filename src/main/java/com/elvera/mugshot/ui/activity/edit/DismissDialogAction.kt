/*
 * Zero-argument function that dismisses the given ConfirmDialog; invoke and dismissDialog do
 * exactly the same.
 */
package com.elvera.mugshot.ui.activity.edit

import com.elvera.mugshot.ui.dialog.ConfirmDialog

internal class DismissDialogAction(private val dialog: ConfirmDialog) : Function0<Unit> {
    override fun invoke() {
        this.dismissDialog()
    }

    internal fun dismissDialog() {
        this.dialog.dismiss()
    }
}

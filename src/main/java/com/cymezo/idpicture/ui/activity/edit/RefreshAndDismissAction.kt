/*
 * Action that clears the activity's mode list selection and then dismisses the given hint dialog,
 * in that order.
 */
package com.cymezo.idpicture.ui.activity.edit

import com.cymezo.idpicture.ui.dialog.HintDialog

internal class RefreshAndDismissAction(
    private val activity: NewPictureEditActivity,
    private val dialog: HintDialog
) : () -> Unit {
    override fun invoke() {
        activity.modelistAdapter.clearSelection()
        dialog.dismiss()
    }
}

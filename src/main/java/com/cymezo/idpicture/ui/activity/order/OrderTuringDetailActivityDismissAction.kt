/*
 * Closes the given hint dialog when invoked, with no other side effects.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.ui.dialog.HintDialog

internal class OrderTuringDetailActivityDismissAction(
    private val dialog: HintDialog
) : () -> Unit {
    private fun dismissDialog() = dialog.dismiss()
    
    override fun invoke() = dismissDialog()
}

/*
 * A no-argument callback whose only effect is dismissing the given HintDialog.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.ui.dialog.HintDialog

internal class DismissAction(
    private val dialog: HintDialog
) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
    }
}

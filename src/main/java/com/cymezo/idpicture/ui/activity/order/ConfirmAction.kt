/*
 * A no-argument callback that, when invoked, disables the activity's hint, records a click,
 * confirms the hint and then dismisses the dialog.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.ui.dialog.HintDialog
import com.cymezo.idpicture.util.recordClick

internal class ConfirmAction(
    private val activity: OrderDetailActivity,
    private val dialog: HintDialog
) : () -> Unit {
    override fun invoke() {
        activity.setHintEnabled(false)
        recordClick("079")
        activity.confirmHint()
        dialog.dismiss()
    }
}

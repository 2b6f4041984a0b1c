package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.ui.dialog.HintDialog

// Confirm click: stops loading, records click "079", resets the send state and closes the dialog.
internal class OrderTuringDetailActivityConfirmAction(
    private val activity: OrderTuringDetailActivity,
    private val dialog: HintDialog
) : () -> Unit {
    private fun onConfirmClicked() {
        activity.setLoading(false)
        com.cymezo.idpicture.util.recordClick("079")
        activity.resetSendState()
        // Dismissed last, so loading and send state are already reset when it closes.
        dialog.dismiss()
    }
    
    override fun invoke() = onConfirmClicked()
}

/*
 * Function-typed dialog callback that logs event 080, runs the activity's cancelSave, then
 * dismisses the dialog.
 */
package com.elvera.mugshot.ui.activity.order

import com.elvera.mugshot.ui.dialog.OptionDialog
import com.elvera.mugshot.utils.Analytics

internal class CancelDismissAction(
        private val dialog: OptionDialog,
        private val activity: OrderDetailActivity
) : () -> Unit {
	fun onCancelAndDismiss() {
		Analytics.track("080")
		activity.cancelSave()
		dialog.dismiss()
	}

	override fun invoke() = onCancelAndDismiss()
}

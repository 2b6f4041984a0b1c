/*
 * Function-typed dialog callback that first hides the activity's save popup, logs event 079, runs
 * confirmSave, and only then dismisses the dialog.
 */
package com.elvera.mugshot.ui.activity.order

import com.elvera.mugshot.ui.dialog.OptionDialog
import com.elvera.mugshot.utils.Analytics

internal class ConfirmDismissAction(
        private val dialog: OptionDialog,
        private val activity: OrderDetailActivity
) : () -> Unit {
	fun onConfirmAndDismiss() {
		activity.setSavePopupVisible(false)
		Analytics.track("079")
		activity.confirmSave()
		dialog.dismiss()
	}

	override fun invoke() = onConfirmAndDismiss()
}

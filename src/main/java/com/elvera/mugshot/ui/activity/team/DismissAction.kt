/*
 * Closes the email dialog by logging an analytics event, refreshing the team detail activity, then
 * dismissing the dialog.
 */
package com.elvera.mugshot.ui.activity.team

import com.elvera.mugshot.util.Analytics
import com.elvera.mugshot.ui.dialog.EmailDialog

internal class DismissAction(
    private val dialog: EmailDialog,
    private val activity: TeamDetailActivity
) {

    fun logAndDismiss() {
        Analytics.logEvent("080")
        activity.refresh()
        dialog.dismiss()
    }
}

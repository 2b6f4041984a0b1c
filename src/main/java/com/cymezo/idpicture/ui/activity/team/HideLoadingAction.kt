/*
 * Zero-argument callback that, when invoked, sets the activity's isProgressVisible flag to false.
 */
package com.cymezo.idpicture.ui.activity.team


class HideLoadingAction(private val activity: TeamDetailActivity) : () -> Unit {
    override fun invoke() {
        hideProgress()
    }

    private fun hideProgress() {
        activity.isProgressVisible = false
    }

}

package com.cymezo.idpicture.ui.activity.team

import s4.Action2

class HideLoadingAction(private val activity: TeamDetailActivity) : Action2 {
    override fun invoke() {
        hideProgress()
    }

    /**
     * Only clears the flag. progressDialog is not dismissed here.
     */
    private fun hideProgress() {
        activity.isProgressVisible = false
    }

}

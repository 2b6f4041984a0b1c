package com.cymezo.idpicture.ui.activity.team

import com.cymezo.idpicture.util.recordClick

internal class CreateTeamActivityItemClickAction(
    private val activity: CreateTeamActivity,
    private val position: Int,
) : () -> Unit {

    /**
     * position must be a valid index into teamGroups.
     */
    override fun invoke() {
        // Active groups record an extra click event
        if (activity.teamGroups[position].status.contains("active")) {
            recordClick("152")
        }
        recordClick("155")
        activity.updateSelection(position)
        val presenter = activity.presenter
        // A null presenter skips deleting the group, but the highlight above still changes.
        presenter?.deleteGroup2(activity.teamGroups[position].id)
    }
}

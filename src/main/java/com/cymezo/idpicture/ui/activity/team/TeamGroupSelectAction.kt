/*
 * When invoked, this looks up the group at index in the activity's group list, which throws if
 * index is out of range. It records click "152" only when that group's status contains "active",
 * always records "155", selects the group and passes its id to deleteGroup2.
 */
package com.cymezo.idpicture.ui.activity.team

import com.cymezo.idpicture.util.recordClick

internal class TeamGroupSelectAction(val activity: TeamListActivity, val index: Int) : () -> Unit {
    override fun invoke() {
        if (TeamListActivity.groupsOf(activity)[index].status.contains("active")) {
            recordClick("152")
        }
        recordClick("155")
        TeamListActivity.selectGroup(activity, index)
        TeamListActivity.presenterOf(activity)?.deleteGroup2(TeamListActivity.groupsOf(activity)[index].id)
    }
}

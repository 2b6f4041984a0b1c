package com.cymezo.idpicture.ui.activity.team

import com.cymezo.idpicture.bean.Team
import com.cymezo.idpicture.bean.TeamGroup
import com.cymezo.idpicture.bean.TeamOrderImageResult
import com.cymezo.idpicture.bean.optional_infos
import com.cymezo.idpicture.ui.BaseView2

/**
 * What TeamPresenter reports to a team screen; failures are already toasted by the presenter, so
 * a screen overrides only the results it shows.
 */
interface TeamView : BaseView2 {
    fun showLoading(text: String)
    fun onGroupsLoaded(team: Team) {}
    fun onGroupsLoadFailed(e: Throwable) {}
    fun onGroupLoaded(group: TeamGroup) {}
    fun onGroupLoadFailed(e: Throwable) {}
    fun onGroupDeleted() {}
    fun onGroupDeleteFailed(e: Throwable) {}
    fun onGroupCreated(group: TeamGroup) {}
    fun onGroupCreateFailed(e: Throwable) {}
    fun onGroupUpdated(group: TeamGroup) {}
    fun onGroupUpdateFailed(e: Throwable) {}
    fun onOrderUpdated(info: optional_infos) {}
    fun onOrderUpdateFailed(e: Throwable) {}
    fun onTeamImageLoaded(result: TeamOrderImageResult) {}
    fun onTeamImageLoadFailed(e: Throwable) {}
}

/*
 * Builds a team-creation request from the owning activity's current state, stores it back on that
 * activity, then asks the activity's presenter to create the group from the stored request. Each
 * field is read through the activity's getters at invocation time, so the request reflects the
 * values held at that moment.
 */
package com.cymezo.idpicture.ui.activity.team

import com.cymezo.idpicture.bean.CreateTeamRequest
import com.cymezo.idpicture.bean.photo.Backdrop3

class CreateTeamAction(
    private val owner: CreataTeamInfo2Activity
) : () -> Unit {
    override fun invoke() {
        val specNow = owner.currentSpec()
        // With no current spec, nothing new is built, and the create call at the end still runs
        // with whatever request the activity already holds.
        if (specNow != null) {
            val resp =  if (owner.mode() == 0)
            { // mode 0 sends only the spec id, otherwise the whole spec
                // Team name and phone are forced with !!, so a null value throws before any
                // request is stored; isPublic is true only when visibility is 0.
                CreateTeamRequest(
                    owner.getTeamName()!!,
                    owner.getTeamType(),
                    teamDesc = null,
                    phone = owner.getTeamPhone()!!,
                    spec_id = owner.currentSpec()?.id,
                    color = listOf(
                        Backdrop3(
                            R = owner.currentSpec()?.backdrops?.get(0)?.let {
                                it.red
                            }!!,
                            G = owner.currentSpec()?.backdrops?.get(0)?.let {
                                it.green
                            }!!,
                            name = owner.currentSpec()?.backdrops?.get(0)?.let {
                                it.name
                            }
                        )
                    ),
                    isPublic = owner.getVisibility() == 0,
                    optionalInfos = owner.getOptionalInfos()?.optional_infos
                )
            }
            else {
                CreateTeamRequest(
                    owner.getTeamName()!!,
                    owner.getTeamType(),
                    teamDesc = null,
                    phone = owner.getTeamPhone()!!,
                    spec = owner.currentSpec(),
                    color = listOf(
                        Backdrop3(
                            R = owner.currentSpec()?.backdrops?.get(0)?.let {
                                it.red
                            }!!,
                            G = owner.currentSpec()?.backdrops?.get(0)?.let {
                                it.green
                            }!!,
                            name = owner.currentSpec()?.backdrops?.get(0)?.let {
                                it.name
                            }
                        )
                    ),
                    isPublic = owner.getVisibility() == 0,
                    optionalInfos = owner.getOptionalInfos()?.optional_infos
                )
            }
            owner.setCreateTeamRequest(resp)
        }
        // presenter is read with a safe call, so when it is null no group creation is requested.
        owner.presenter?.createGroup(owner.getCreateTeamRequest())
    }
}

/*
 * Gathers the team-creation form of TeamInfoNewActivity into a CreateTeamRequest, stores it on the
 * activity and passes it to the presenter's createGroup. Up to three optional field names are
 * first collected into the activity's optionalList, which is cleared at the start so a repeated
 * tap does not add them twice. createMode chooses whether the spec is sent as a whole object or
 * only by its id. groupType chooses between sending the team type and sending one backdrop taken
 * from the spec.
 */
package com.cymezo.idpicture.ui.activity.team

import android.widget.EditText
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.CreateTeamRequest
import com.cymezo.idpicture.bean.Optional
import com.cymezo.idpicture.bean.optional_infos
import com.cymezo.idpicture.bean.photo.Backdrop3

class TeamInfoCreateTeamAction(private val activity: TeamInfoNewActivity) : () -> Unit {
    /** 创建团体相关操作  */
    override fun invoke() {
        activity.optionalList.clear()
        // Fields are added in key1, key2, key3 order and only when non-empty; filling key1 and
        // key3 gives a list of two.
        if (activity.findViewById<EditText>(R.id.key1).text.isNotEmpty() && !activity.findViewById<EditText>(
                R.id.key1
            ).text.equals("")
        ) {
            activity.optionalList.add(
                Optional(
                    activity.findViewById<EditText>(R.id.key1).text.toString()
                )
            )
        }
        if (activity.findViewById<EditText>(R.id.key2).text.isNotEmpty() && !activity.findViewById<EditText>(
                R.id.key2
            ).text.equals("")
        ) {
            activity.optionalList.add(
                Optional(
                    activity.findViewById<EditText>(R.id.key2).text.toString()
                )
            )
        }
        if (activity.findViewById<EditText>(R.id.key3).text.isNotEmpty() && !activity.findViewById<EditText>(
                R.id.key3
            ).text.equals("")
        ) {
            activity.optionalList.add(
                Optional(
                    activity.findViewById<EditText>(R.id.key3).text.toString()
                )
            )
        }
        val optionalInfos = optional_infos(
            activity.optionalList
        )
        // Mode 0 sends only spec.specId and leaves the spec object null; any other mode sends the
        // spec object with a null id, and everything else is the same.
        if (activity.createMode == 0) {
            // editNum must hold a whole number or toInt throws NumberFormatException, and a null
            // email throws. groupType 0 sends "team" with no backdrop. Any other type sends one
            // Backdrop3 from the spec's first backdrop, which must exist with a width and height.
            // A privacy value other than 0 is sent as true.
            activity.createTeamRequest = CreateTeamRequest(
                activity.findViewById<EditText>(R.id.editteamName).text.toString(),
                activity.findViewById<TextView>(R.id.editNum).text.toString().toInt(),
                if (activity.groupType == 0) "team" else null,
                activity.email!!,
                null,
                activity.spec.specId,
                if (activity.groupType == 0) null else listOf(
                    (Backdrop3(
                        activity.spec.backdrops?.get(0)?.width!!,
                        activity.spec.backdrops?.get(0)?.height!!,
                        activity.spec.backdrops?.get(0)?.color
                    ))
                ),
                activity.privacy != 0,
                optionalInfos.optional_infos
            )
        } else {
            activity.createTeamRequest = CreateTeamRequest(
                activity.findViewById<EditText>(R.id.editteamName).text.toString(),
                activity.findViewById<TextView>(R.id.editNum).text.toString().toInt(),
                if (activity.groupType == 0) "team" else null,
                activity.email!!,
                activity.spec,
                null,
                if (activity.groupType == 0) null else listOf(
                    (Backdrop3(
                        activity.spec.backdrops?.get(0)?.width!!,
                        activity.spec.backdrops?.get(0)?.height!!,
                        activity.spec.backdrops?.get(0)?.color
                    ))
                ),
                activity.privacy != 0,
                optionalInfos.optional_infos
            )
        }

        // With a null presenter nothing is sent, but the request still stays stored on the
        // activity.
        activity.presenter?.createGroup(activity.createTeamRequest)
    }
}

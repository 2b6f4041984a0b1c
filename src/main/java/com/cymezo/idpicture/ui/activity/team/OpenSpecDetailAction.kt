/*
 * Callback that opens the spec detail screen for a chosen optional info, passing along the owning
 * team activity's spec, custom value and team id.
 */
package com.cymezo.idpicture.ui.activity.team

import android.content.Intent
import com.cymezo.idpicture.bean.optional_infos
import com.cymezo.idpicture.ui.activity.spec.NewSpecDetailActivity

class OpenSpecDetailAction(private val activity: TeamDetailNewActivity) : (optional_infos) -> Unit {

    override fun invoke(optionInfo: optional_infos) {
        // The custom extra falls back to 0 when absent, and teamid is null if no team group is
        // loaded.
        val intent = Intent(activity, NewSpecDetailActivity::class.java)
            .putExtra("SPEC", activity.spec)
            .putExtra("custom", activity.intent.getIntExtra("custom", 0))
            .putExtra("create_group", optionInfo)
            .putExtra("teamid", activity.teamGroup?.id)
        activity.startIntent(intent)
    }
}

/*
 * Callback that receives the selected optional_infos and opens NewSpecDetailActivity, passing the
 * activity's spec, the custom flag, that selection and the team id as extras.
 */
package com.cymezo.idpicture.ui.activity.team

import android.content.Intent

import com.cymezo.idpicture.bean.optional_infos
import com.cymezo.idpicture.ui.activity.spec.NewSpecDetailActivity


class SpecSelectAction(private val activity: TeamDetailActivity) : (optional_infos) -> Unit {
    override fun invoke(info: optional_infos) {
        startSpecDetail(info)
    }

    private fun startSpecDetail(info: optional_infos) {
        // custom falls back to 0 when the launching intent lacks it, and teamid is put as null
        // when teamGroup is null.
        NewSpecDetailActivity::class.java
                .let { clazz ->
                    Intent(activity, clazz)
                            .putExtra("SPEC", activity.spec)
                            .putExtra("custom", activity.intent.getIntExtra("custom", 0))
                            .putExtra("create_group", info)
                            .putExtra("teamid", activity.teamGroup?.id)
                            .also(activity::startIntent)
                }
    }

}

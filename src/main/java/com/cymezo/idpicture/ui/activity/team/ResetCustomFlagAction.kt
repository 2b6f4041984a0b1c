/*
 * Callback that clears the owning team activity's custom flag when invoked.
 */
package com.cymezo.idpicture.ui.activity.team

class ResetCustomFlagAction(private val activity: TeamDetailNewActivity) : () -> Unit {

    override fun invoke() {
        activity.customFlag = false
    }
}

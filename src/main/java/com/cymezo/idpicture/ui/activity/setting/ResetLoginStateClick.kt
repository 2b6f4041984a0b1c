/*
 * Clears the settings page's login state without navigating: closes any auth login page and resets
 * the login and agreement flags.
 */
package com.cymezo.idpicture.ui.activity.setting

import android.view.View

internal class ResetLoginStateClick(private val activity: SettingActivity) : (View) -> Unit {

    override fun invoke(p1: View) = onClick(p1)

    fun onClick(it: View) {
        activity.mAuthHelper?.quitLoginPage()
        activity.isLoggedInFlag = false
        activity.isAgreementChecked = false
    }
}

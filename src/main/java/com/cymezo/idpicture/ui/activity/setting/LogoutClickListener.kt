/*
 * Logs out from the settings page by closing any auth login page and clearing the agreement and
 * login flags, then opens OauthActivity.
 */
package com.cymezo.idpicture.ui.activity.setting

import android.content.Intent
import android.view.View
import com.cymezo.idpicture.ui.activity.loginphone.OauthActivity

internal class LogoutClickListener(private val activity: SettingActivity) : (View) -> Unit {

    override fun invoke(p1: View) = onClick(p1)

    fun onClick(it: View) {
        activity.mAuthHelper?.quitLoginPage()
        activity.isAgreementChecked = false
        activity.isLoggedInFlag = false
        with(activity) { startIntent(Intent(activity, OauthActivity::class.java)) }
    }
}

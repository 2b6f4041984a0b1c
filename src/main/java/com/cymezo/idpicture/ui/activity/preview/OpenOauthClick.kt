/*
 * Click handler that leaves the auth login page and opens OauthActivity, with no agreement check.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.content.Intent
import android.view.View

import com.cymezo.idpicture.ui.activity.loginphone.OauthActivity

private class OpenOauthClick(private val activity: TuringPreviewActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        view.quitLoginAndOpenOauth()
    }

    private fun View.quitLoginAndOpenOauth() {
        activity.setLoginLoading(false)
        activity.authHelper?.quitLoginPage()
        // Phone login is marked inactive before the new activity starts.
        activity.setPhoneLoginActive(false)
        activity.startIntent(Intent(activity, OauthActivity::class.java))
    }
}

package com.cymezo.idpicture.ui.activity.preview

import android.content.Intent
import android.view.View
import com.cymezo.idpicture.ui.activity.loginphone.OauthActivity

/**
 * Closes the one-key login page, clears the login flags and opens [OauthActivity].
 */
internal class OauthRedirectClick(private val activity: ChangeSavePhotoActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        // Unlike the agreement clicks, this path needs no agreement check and also clears
        // isAuthFlow.
        activity.phoneAuthHelper?.quitLoginPage()
        activity.isLoginInProgress = false
        activity.isAuthFlow = false
        activity.startIntent(Intent(activity, OauthActivity::class.java))
    }
}

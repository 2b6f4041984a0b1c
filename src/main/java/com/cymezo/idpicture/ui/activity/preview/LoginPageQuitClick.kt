/*
 * Click handler that marks the login page hidden, quits it if the auth helper exists, clears
 * isFromLoginGoto, then opens OauthActivity through the activity's startIntent.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.content.Intent
import android.view.View
import com.cymezo.idpicture.ui.activity.loginphone.OauthActivity

class LoginPageQuitClick(private val activity: SavePhotoActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        activity.loginPageShowing = false
        activity.mPhoneNumberAuthHelper?.quitLoginPage()
        activity.isFromLoginGoto = false
        activity.startIntent(Intent(activity, OauthActivity::class.java))
    }
}

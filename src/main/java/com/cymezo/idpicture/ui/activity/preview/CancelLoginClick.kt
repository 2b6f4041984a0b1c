/*
 * Click handler that marks the login page hidden, quits it if the auth helper exists, and clears
 * isFromLoginGoto.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.view.View

class CancelLoginClick(private val activity: SavePhotoActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        activity.loginPageShowing = false
        activity.mPhoneNumberAuthHelper?.quitLoginPage()
        activity.isFromLoginGoto = false
    }
}

/*
 * Click handler that clears the fragment's page-shown and phone-check flags, closes the phone auth
 * login page, and opens OauthActivity. Unlike the agreed-login handlers, it does not check terms
 * agreement.
 */
package com.cymezo.idpicture.ui.activity.main

import android.content.Intent
import android.view.View
import com.cymezo.idpicture.ui.activity.loginphone.OauthActivity

class OauthLoginClickHandler(private val fragment: ActivityBannerFragment) : (View) -> Unit {
    override fun invoke(it: View) {
        fragment.isAuthPageShown = false
        fragment.phoneAuthHelper?.quitLoginPage()
        fragment.isPhoneCheckRequested = false
        fragment.activity.startIntent(Intent(fragment.activity, OauthActivity::class.java))
    }
}

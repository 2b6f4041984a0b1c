/*
 * Click handler that closes the phone auth login page and clears the fragment's phone-check and
 * page-shown flags, without starting any login.
 */
package com.cymezo.idpicture.ui.activity.main

import android.view.View

class LoginPageDismissHandler(private val fragment: ActivityBannerFragment) : (View) -> Unit {
    override fun invoke(it: View) {
        fragment.isPhoneCheckRequested = false
        fragment.isAuthPageShown = false
        fragment.phoneAuthHelper?.quitLoginPage()
    }
}

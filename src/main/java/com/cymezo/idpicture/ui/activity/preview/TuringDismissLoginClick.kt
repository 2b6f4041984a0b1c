/*
 * Click handler that closes the login page and resets the loading and phone-login-active flags to
 * false, without navigating anywhere.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.view.View

private class TuringDismissLoginClick(private val activity: TuringPreviewActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        view.dismissLogin()
    }

    private fun View.dismissLogin() {
        activity.authHelper?.quitLoginPage()
        activity.setLoginLoading(false)
        activity.setPhoneLoginActive(false)
    }
}

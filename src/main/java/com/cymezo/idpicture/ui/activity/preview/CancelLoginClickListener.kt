/*
 * Click handler that abandons login: closes the helper's login page when a helper exists, then
 * turns off loading and phone-login state.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.view.View

internal class CancelLoginClickListener(private val activity: TuringNewPreviewActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        handleClick(it)
    }

    fun handleClick(it: View) {
        activity.authHelper?.quitLoginPage()
        activity.setLoginLoading(false)
        activity.setPhoneLoginActive(false)
    }
}

/*
 * Click handler that leaves the inline login and opens OauthActivity instead, after resetting the
 * login flags.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.content.Intent
import android.view.View
import com.cymezo.idpicture.ui.activity.loginphone.OauthActivity

internal class LoginRedirectClickListener(private val activity: TuringNewPreviewActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        handleClick(it)
    }

    fun handleClick(it: View) {
        // With no auth helper the page close is skipped, but the flags are still reset and the
        // activity still launches.
        activity.authHelper?.quitLoginPage()
        activity.setPhoneLoginActive(false)
        activity.setLoginLoading(false)
        activity.startIntent(Intent(activity, OauthActivity::class.java))
    }
}

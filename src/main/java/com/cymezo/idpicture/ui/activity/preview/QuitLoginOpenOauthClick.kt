/*
 * Click handler that closes the auth login page, marks it closed, clears the agreement box and
 * opens OauthActivity.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.content.Intent
import android.view.View
import com.cymezo.idpicture.ui.activity.loginphone.OauthActivity

internal class QuitLoginOpenOauthClick(private val activity: CartoonSaveActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        // If getAuthHelper returns null, closing is skipped but the flag resets and navigation
        // still run.
        activity.getAuthHelper()?.quitLoginPage()
        activity.setLoginPageOpen(false)
        activity.setAgreementChecked(false)
        activity.startIntent(Intent(activity,OauthActivity::class.java))
    }
}

/*
 * Click handler that leaves the one-tap login page, clears both login flags on the activity, and
 * opens OauthActivity.
 */
package com.cymezo.idpicture.ui.activity.main

import android.content.Intent
import android.view.View
import com.cymezo.idpicture.ui.activity.loginphone.OauthActivity

class QuitLoginClickAction : (View) -> Unit {

    private lateinit var activity: MainActivity

    constructor(activity: MainActivity) {
        this.activity = activity
    }

    override fun invoke(it: View) {
        activity.mPhoneNumberAuthHelper()?.quitLoginPage()
        activity.isLoginPageVisible = false
        activity.isAuthFlowActive = false
        // OauthActivity starts even when no auth helper exists.
        activity.startIntent(Intent(activity, OauthActivity::class.java))
    }

}

/*
 * Click handler that abandons the login page without any terms check and switches to
 * OauthActivity.
 */
package com.cymezo.idpicture.ui.activity.team

import android.content.Intent
import android.view.View
import com.cymezo.idpicture.ui.activity.loginphone.OauthActivity

/**
 * 登录页面点击监听器
 */
class LoginCancelClickListener(private val activity: TeamInfoNewActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        activity.isLoginPageVisible = false
        activity.authHelper?.quitLoginPage()
        // Cleared before OauthActivity starts, so no login is marked in progress.
        activity.isLoginInProgress = false
        activity.startIntent(Intent(activity, OauthActivity::class.java))
    }
}

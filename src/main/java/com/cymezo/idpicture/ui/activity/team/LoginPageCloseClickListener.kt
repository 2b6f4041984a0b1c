/*
 * Click handler for the close button that hides the login page and clears the in-progress flag,
 * without continuing or navigating anywhere.
 */
package com.cymezo.idpicture.ui.activity.team

import android.view.View

/** 登录页面关闭按钮点击监听器  */
class LoginPageCloseClickListener(private val activity: TeamInfoNewActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        activity.isLoginPageVisible = false
        activity.authHelper?.quitLoginPage()
        activity.isLoginInProgress = false
    }
}

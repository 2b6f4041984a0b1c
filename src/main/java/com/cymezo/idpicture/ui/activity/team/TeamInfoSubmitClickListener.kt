/*
 * Submit click handler with the same steps as the next-step handler: a terms check, then it closes
 * the login page and continues.
 */
package com.cymezo.idpicture.ui.activity.team

import android.view.View
import com.cymezo.idpicture.util.Toasts

/**
 * 提交按钮点击监听器
 */
class TeamInfoSubmitClickListener(private val activity: TeamInfoNewActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        if (!activity.isTermsAccepted) {
            Toasts.showLong("请同意服务条款")
            return
        }
        activity.isLoginPageVisible = false
        activity.authHelper?.quitLoginPage()
        // Called last, after the login page has been quit.
        activity.continueAfterLogin()
    }
}

/*
 * Click handler that abandons one-tap login. It closes the login page, clears the
 * phone-login-active and loading flags, then opens OauthActivity through the activity's
 * startIntent.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.content.Intent
import android.view.View
import com.cymezo.idpicture.ui.activity.loginphone.OauthActivity

/**
 * 关闭一键登录页 → 清除状态 → 进入 OauthActivity。
 */
class PhoneLoginFallbackHandler(private val activity: BasePreviewActivity) : (View) -> Unit {

    fun onClick(v: View) {
        activity.authHelper?.quitLoginPage()
        activity.setPhoneLoginActive(false)
        activity.setLoginLoading(false)
        activity.startIntent(Intent(activity, OauthActivity::class.java))
    }

    override fun invoke(v: View) = onClick(v)
}

/*
 * Click handler that closes the one-tap login page if an authHelper exists, then clears the
 * loading and phone-login-active flags.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.view.View

/**
 * 关闭一键登录页并清除 loading / phoneLoginActive 标志。
 */
class LoginPageDismissHandler(private val activity: BasePreviewActivity) : (View) -> Unit {

    fun onClick(v: View) {
        activity.authHelper?.quitLoginPage()
        activity.setLoginLoading(false)
        activity.setPhoneLoginActive(false)
    }

    override fun invoke(v: View) = onClick(v)
}

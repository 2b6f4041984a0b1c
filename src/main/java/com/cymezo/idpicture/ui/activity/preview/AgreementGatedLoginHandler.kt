/*
 * Click handler that lets the user go on only once the agreement box is checked. It then clears
 * the loading state, closes the one-tap login page and starts phone login.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.view.View
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.Toasts

/**
 * 必须勾选协议 → 关闭一键登录页 → 发起手机号登录。
 */
class AgreementGatedLoginHandler(private val activity: BasePreviewActivity) : (View) -> Unit {

    fun onClick(v: View) {
        // An unchecked agreement stops here with a toast and changes no state.
        if (!activity.isAgreementChecked) {
            Toasts.showLong(activity.getString(R.string.please_agree_service))
            return
        }
        activity.setLoginLoading(false)
        activity.authHelper?.quitLoginPage()
        activity.loginWithPhone()
    }

    override fun invoke(v: View) = onClick(v)
}

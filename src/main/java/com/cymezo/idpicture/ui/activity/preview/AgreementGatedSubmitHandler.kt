/*
 * Agreement-gated click handler. Without the agreement checked it only shows a toast; otherwise it
 * clears loading, closes the one-tap login page and submits the certificate.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.view.View
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.Toasts

/**
 * 必须勾选协议 → 关闭一键登录页 → 提交证件照。
 */
class AgreementGatedSubmitHandler(private val activity: BasePreviewActivity) : (View) -> Unit {

    fun onClick(v: View) {
        // Checked before any state change, so a refused click leaves loading and the login page
        // untouched.
        if (!activity.isAgreementChecked) {
            Toasts.showLong(activity.getString(R.string.please_agree_service))
            return
        }
        activity.setLoginLoading(false)
        activity.authHelper?.quitLoginPage()
        activity.submitCertificate()
    }

    override fun invoke(v: View) = onClick(v)
}

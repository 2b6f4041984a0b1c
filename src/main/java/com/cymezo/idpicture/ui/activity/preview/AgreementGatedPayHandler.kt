/*
 * Uses the same agreement gate as the login handler, but after clearing loading and closing the
 * one-tap login page it places the order.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.view.View
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.Toasts

/**
 * 必须勾选协议 → 关闭一键登录页 → 支付。
 */
class AgreementGatedPayHandler(private val activity: BasePreviewActivity) : (View) -> Unit {

    fun onClick(v: View) {
        if (!activity.isAgreementChecked) {
            Toasts.showLong(activity.getString(R.string.please_agree_service))
            return
        }
        activity.setLoginLoading(false)
        // Skipped when authHelper is null, and the payment still goes ahead.
        activity.authHelper?.quitLoginPage()
        activity.payOrder()
    }

    override fun invoke(v: View) = onClick(v)
}

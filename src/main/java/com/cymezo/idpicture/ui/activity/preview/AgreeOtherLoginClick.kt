/*
 * Click handler: with the agreement checked, it clears login loading, quits the login page, then
 * calls submitCertificate instead of logging in.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.view.View

import com.cymezo.idpicture.util.Toasts

private class AgreeOtherLoginClick(private val activity: TuringPreviewActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        view.agreeAndHandleOther()
    }

    private fun View.agreeAndHandleOther() {
        // An unchecked agreement only shows a toast and returns early.
        if (activity.isAgreementChecked.not()) {
            Toasts.showLong("请同意服务条款")
            return
        }
        activity.setLoginLoading(false)
        activity.authHelper?.quitLoginPage()
        activity.submitCertificate()
    }
}

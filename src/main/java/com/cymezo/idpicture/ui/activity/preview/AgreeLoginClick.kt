/*
 * Click handler: if the agreement is checked, it clears login loading, quits the login page and
 * calls loginWithPhone.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.view.View

import com.cymezo.idpicture.util.Toasts

private class AgreeLoginClick(private val activity: TuringPreviewActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        view.agreeAndQuitLogin()
    }

    private fun View.agreeAndQuitLogin() {
        // Without agreement it only shows a toast, and no state changes.
        if (activity.isAgreementChecked.not()) {
            Toasts.showLong("请同意服务条款")
            return
        }
        activity.setLoginLoading(false)
        activity.authHelper?.quitLoginPage()
        activity.loginWithPhone()
    }
}

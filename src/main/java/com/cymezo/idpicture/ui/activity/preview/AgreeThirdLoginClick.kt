/*
 * Click handler: with the agreement checked, it clears login loading, quits the login page, then
 * calls payOrder.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.view.View

import com.cymezo.idpicture.util.Toasts

private class AgreeThirdLoginClick(private val activity: TuringPreviewActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        view.agreeAndHandleThird()
    }

    private fun View.agreeAndHandleThird() {
        // An unchecked agreement shows a toast and returns before touching any state.
        if (activity.isAgreementChecked.not()) {
            Toasts.showLong("请同意服务条款")
            return
        }
        activity.setLoginLoading(false)
        activity.authHelper?.quitLoginPage()
        activity.payOrder()
    }
}

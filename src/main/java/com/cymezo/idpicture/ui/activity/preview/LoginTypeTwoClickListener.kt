/*
 * Click handler for a login option that runs only once the agreement is checked: it stops loading,
 * closes the helper's login page, then submits the certificate.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.view.View
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.Toasts

internal class LoginTypeTwoClickListener(private val activity: TuringNewPreviewActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        handleClick(it)
    }

    fun handleClick(it: View) {
        if (!activity.isAgreementChecked) {
            Toasts.showLong(activity.getString(R.string.please_agree_service))
            // Without agreement nothing else runs, so no certificate is submitted.
            return
        }
        activity.setLoginLoading(false)
        activity.authHelper?.quitLoginPage()
        activity.submitCertificate()
    }
}

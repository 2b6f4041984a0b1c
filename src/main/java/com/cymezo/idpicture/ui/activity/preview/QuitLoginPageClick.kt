/*
 * Click handler that closes the auth login page and resets the activity's page-open and agreement
 * flags to false.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.view.View

internal class QuitLoginPageClick(private val activity: CartoonSaveActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        activity.getAuthHelper()?.quitLoginPage()
        activity.setLoginPageOpen(false)
        activity.setAgreementChecked(false)
    }
}

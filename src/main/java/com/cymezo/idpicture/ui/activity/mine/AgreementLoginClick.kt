/*
 * Click handler for the agreement login: once the agreement box is checked it clears auth loading,
 * closes the login page and starts that login.
 */
package com.cymezo.idpicture.ui.activity.mine

import android.view.View
import com.cymezo.idpicture.util.Toasts

class AgreementLoginClick(private val fragment: MineFragment) : (View) -> Unit {

    override fun invoke(it: View) {
        fragment.run {
            if (isAgreementChecked) {
                isAuthLoading = false
                // Skipped when authHelper is null, and startAgreementLogin still runs.
                authHelper?.quitLoginPage()
                startAgreementLogin()
            } else {
                // Nothing else changes when the box is unchecked.
                Toasts.showLong("请同意服务条款")
            }
        }
    }
}

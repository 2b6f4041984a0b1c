/*
 * Click handler for the alternate login: once the agreement box is checked it resets auth loading,
 * closes the login page and starts that login.
 */
package com.cymezo.idpicture.ui.activity.mine

import android.view.View
import com.cymezo.idpicture.util.Toasts

class AgreementAltLoginClick(private val fragment: MineFragment) : (View) -> Unit {

    override fun invoke(it: View) {
        fragment.run {
            if (isAgreementChecked) {
                isAuthLoading = false
                // Skipped when authHelper is null, and the login still starts.
                authHelper?.quitLoginPage()
                startAltLogin()
            } else {
                // With the box unchecked no login runs, and only a long toast is shown.
                Toasts.showLong("请同意服务条款")
            }
        }
    }
}
